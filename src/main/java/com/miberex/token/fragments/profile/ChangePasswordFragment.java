/*
 * Lets the user replace their password on a toolbar screen. The three password fields are
 * validated, the new value must equal its confirmation, and after a yes/no prompt a PATCH request
 * sends the current and new password. Any typing in the three fields sets isDataChanged, which the
 * home and back handlers read to decide whether to ask before leaving. The views must be bound
 * before initChangePasswordFragment runs, because it hands them to the validator and the change
 * detector. On success the flag is cleared and the listener's onDonePasswordChange is called.
 */
package com.miberex.token.fragments.profile;

import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.util.TextChangeDetector;
import com.miberex.token.util.textvalidator.TextValidator;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.PasswordChangeRequest;
import com.miberex.token.volley.response.BaseResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_password)
public class ChangePasswordFragment extends BaseLoadingToolbarFragment<ChangePasswordFragment.Listener> implements Toolbar.OnMenuItemClickListener {

    @ViewById(R.id.text_current_password)
    protected EditText textCurrentPassword;

    @ViewById(R.id.text_new_password)
    protected EditText textNewPassword;

    @ViewById(R.id.text_password_confirmation)
    protected EditText textConfirmNewPassword;

    @ViewById(R.id.text_current_password_layout)
    protected TextInputLayout textCurrentPasswordLayout;

    @ViewById(R.id.text_new_password_layout)
    protected TextInputLayout textNewPasswordLayout;

    @ViewById(R.id.text_password_confirmation_layout)
    protected TextInputLayout textConfirmPasswordLayout;

    private TextValidator textValidator;
    /**
     * Set true by the change detector on any edit. Cleared after a successful save or when the
     * user agrees to discard. Only onHomeClick and onBackClick read it.
     */
    private boolean isDataChanged = false;


    @AfterViews
    protected void initChangePasswordFragment() {
        TextChangeDetector textChangeDetector = new TextChangeDetector(new TextChangeDetector.TextDataChangeDetectorListener() {
            @Override
            public void onTextDataChanged() {
                isDataChanged = true;
            }
        });

        // Each layout is registered as PASSWORD, so validate() checks all three by the same rule.
        // Whether the new password and its confirmation match is checked separately in
        // isNewPasswordCorrect.
        textValidator = new TextValidator(getActivity());
        textValidator.addField(textCurrentPasswordLayout, TextValidator.TYPE.PASSWORD);
        textValidator.addField(textNewPasswordLayout, TextValidator.TYPE.PASSWORD);
        textValidator.addField(textConfirmPasswordLayout, TextValidator.TYPE.PASSWORD);

        // Any edit in any of the three fields, including the current password, marks the form as
        // changed.
        textChangeDetector.addTextDataChangeDetector(textConfirmNewPassword);
        textChangeDetector.addTextDataChangeDetector(textCurrentPassword);
        textChangeDetector.addTextDataChangeDetector(textNewPassword);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item is ignored, so every item of this toolbar menu acts as the done button.
        // The click is always reported as handled.
        doneButtonClicked();
        return true;
    }

    private void doneButtonClicked() {
        // No prompt appears and nothing is sent unless the checks pass. The prompt's OK button is
        // the only path to changePassword.
        if (isNewPasswordCorrect()) {

            new OptionsDialog()
                    .message(R.string.alert_password_change)
                    .textBtnOk(R.string.yes)
                    .textBtnCancel(R.string.no)
                    .okListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changePassword();
                        }
                    })
                    .show(getFragmentManager());
        }
    }

    private void changePassword() {
        // Both values are sent exactly as typed, without trimming, so leading or trailing spaces
        // become part of the password.
        PasswordChangeRequest request = new PasswordChangeRequest(textCurrentPassword.getText().toString(),
                textNewPassword.getText().toString());
        // The dialog is kept in a final local so the success handler can dismiss it and the error
        // listener can receive it through with(pd).
        final ProgressDialog pd = getBaseActivity().showProgressDialog(R.string.progress_changing_password);
        App.getQueue().add(new RestRequest<>(API.PATCH_PASSWORD, request,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        pd.dismiss();
                        // With the flag cleared, a later home or back press leaves without the
                        // unsaved-data prompt.
                        isDataChanged = false;
                        if (listener != null) {
                            listener.onDonePasswordChange();
                        }
                    }
                }, new CommonErrorListener(getBaseActivity()).with(pd),
                BaseResponse.class));
    }

    /**
     * The validator's rules run first. Only when every field passes are the new password and the
     * confirmation compared with an exact, case-sensitive equals. For example, "Secret1" against
     * "secret1" fails and puts the mismatch error on the confirmation layout. Because of the early
     * return, no mismatch error is shown while another field is still invalid.
     */
    private boolean isNewPasswordCorrect() {
        if (!textValidator.validate()) {
            return false;
        }
        if(!(textNewPassword.getText().toString()).equals(textConfirmNewPassword.getText().toString())) {
            textConfirmPasswordLayout.setError(getString(R.string.error_passwords_dont_match));
            return false;
        }
        return true;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return this;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_change_password;
    }

    @Override
    protected int getTitleResId() {
        return R.string.change_password;
    }

    @Override
    protected void onHomeClick() {
        // If there are unsaved edits, the user must confirm discarding them. Yes clears the flag
        // and leaves through onHomeUpClick. No has no listener, so the screen stays. Without
        // edits, the screen is left at once.
        if (isDataChanged) {
            new OptionsDialog()
                    .message(R.string.alert_unsaved_data)
                    .textBtnOk(R.string.yes)
                    .textBtnCancel(R.string.no)
                    .okListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDataChanged = false;
                            if (listener != null) {
                                listener.onHomeUpClick();
                            }
                        }
                    })
                    .show(getFragmentManager());
        } else {
            if (listener != null) {
                listener.onHomeUpClick();
            }
        }
    }

    @Override
    public boolean onBackClick() {
        // Returns false after showing the discard prompt and true when nothing is unsaved. A
        // confirmed discard exits through the listener's onHomeUpClick, the same route as the
        // toolbar home button.
        if (isDataChanged) {
            new OptionsDialog()
                    .message(R.string.alert_unsaved_data)
                    .textBtnOk(R.string.yes)
                    .textBtnCancel(R.string.no)
                    .okListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDataChanged = false;
                            if (listener != null) {
                                listener.onHomeUpClick();
                            }
                        }
                    })
                    .show(getFragmentManager());
            return false;
        }
        return true;
    }

    /**
     * Adds a callback for a completed password change to the base listener, whose onHomeUpClick
     * this fragment also calls.
     */
    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {
        void onDonePasswordChange();
    }
}
