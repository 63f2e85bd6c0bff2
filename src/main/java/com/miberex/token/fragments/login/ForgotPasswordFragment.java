/*
 * Asks for an account email and sends a password-restore request through the app's Volley queue.
 * The send click validates the field as an email. Only then is a RestorePasswordRequest built with
 * the trimmed text and posted to POST_FORGOT_PASSWORD while a progress dialog is shown. On success
 * the progress dialog is dismissed and a message dialog appears; its OK button reports
 * cancellation to the listener, the same callback the toolbar home button uses. Errors go to
 * CommonErrorListener, which is given the same progress dialog.
 */
package com.miberex.token.fragments.login;

import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.textvalidator.TextValidator;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.RestorePasswordRequest;
import com.miberex.token.volley.response.BaseResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forgot_password)
public class ForgotPasswordFragment extends BaseLoadingToolbarFragment<ForgotPasswordFragment.Listener> {
    private TextValidator textValidator;

    @ViewById(R.id.email)
    protected EditText emailView;

    @ViewById(R.id.email_layout)
    protected TextInputLayout emailLayout;

    @Override
    protected int getTitleResId() {
        return R.string.forgot_password;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @AfterViews
    protected void initForgotPasswordFragment() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        textValidator = new TextValidator(getActivity());
        // Registered in the same setup step that runs after the views are bound, so emailLayout is
        // already assigned here.
        textValidator.addField(emailLayout, TextValidator.TYPE.EMAIL);
    }

    @Click(R.id.send)
    protected void onSendClick() {
        // Failed validation sends nothing; the network request goes out only when validate passes.
        if (textValidator.validate())
            sendForgotPasswordRequest();
    }

    @Override
    protected void onHomeClick() {
        if (listener != null) {
            listener.onForgotPasswordProcessCanceled();
        }
    }

    private void sendForgotPasswordRequest() {
        final RestorePasswordRequest request = new RestorePasswordRequest();
        request.setEmail(emailView.getText().toString().trim());

        // Held in a local so both the success listener and CommonErrorListener.with(pd) refer to
        // the same dialog.
        final ProgressDialog pd = getBaseActivity().showProgressDialog(R.string.progress_common);

        App.getQueue().add(new RestRequest<>(API.POST_FORGOT_PASSWORD, request,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // Dismissed before the confirmation message is shown.
                        pd.dismiss();
                        new MessageDialog().message(R.string.alert_check_your_email).okListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK leaves the flow through onForgotPasswordProcessCanceled, the
                                // same call the home button makes, with the same null guard on
                                // listener.
                                if (listener != null) {
                                    listener.onForgotPasswordProcessCanceled();
                                }
                            }
                        }).show(getFragmentManager());
                    }
                }, new CommonErrorListener(getBaseActivity()).with(pd), BaseResponse.class));
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void onForgotPasswordProcessCanceled();
    }
}
