/*
 * Email and password sign-in screen. After the views are bound it underlines the forgot-password
 * link and registers EMAIL and TEXT validators. On a tap of sign-in with valid input it packs the
 * trimmed email and password into an AuthRequest for its Listener. The forgot-password link and
 * the toolbar home action are also forwarded to the Listener, each only when one is attached.
 */
package com.miberex.token.fragments.login;

import android.graphics.Paint;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.textvalidator.TextValidator;
import com.miberex.token.volley.request.AuthRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_sign_in)
public class SignInFragment  extends BaseLoadingToolbarFragment<SignInFragment.Listener> {

    @ViewById(R.id.forgot_password)
    protected TextView forgotPasswordView;

    @ViewById(R.id.email)
    protected TextInputEditText emailView;

    @ViewById(R.id.password)
    protected TextInputEditText passwordView;

    @ViewById(R.id.email_layout)
    protected TextInputLayout emailLayout;

    @ViewById(R.id.password_layout)
    protected TextInputLayout passwordLayout;

    /**
     * Set in afterViewInit; signInButtonClicked depends on that having run.
     */
    private TextValidator textValidator;

    @AfterViews
    protected void afterViewInit() {

        //Underlining forgot password view
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        textValidator = new TextValidator(getActivity());
        textValidator.addField(emailLayout, TextValidator.TYPE.EMAIL);
        // The password is checked with the TEXT rule, not the PASSWORD rule that SignUpFragment
        // applies to new passwords.
        textValidator.addField(passwordLayout, TextValidator.TYPE.TEXT);
    }

    @Click(R.id.sign_in)
    protected void signInButtonClicked() {
        // When validate() returns false, no request is built and the listener is not called.
        if (textValidator.validate()){
            AuthRequest authRequest = new AuthRequest();
            authRequest.setEmail(emailView.getText().toString().trim());
            // The password is trimmed too, so leading or trailing spaces typed into it never reach
            // the request.
            authRequest.setPassword(passwordView.getText().toString().trim());
            listener.onSignInClick(authRequest);
        }
    }

    @Click(R.id.forgot_password)
    protected void onForgotPasswordClick() {
        if (listener != null){
            // The keyboard is hidden before the listener moves on, and only when a listener
            // exists.
            KeyboardUtils.hideSoftKeyboard(getActivity());
            listener.onUserForgotPassword();
        }
    }

    @Override
    protected void onHomeClick() {
        if (listener != null){
            listener.onSignInCanceled();
        }
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @Override
    protected int getTitleResId() {
        // Supplies the toolbar title; getMenuListener above returns null, so no menu click handler
        // is given.
        return R.string.sign_in;
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void onSignInClick(AuthRequest authRequest);

        void onUserForgotPassword();

        void onSignInCanceled();

    }
}
