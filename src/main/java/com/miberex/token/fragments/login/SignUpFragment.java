/*
 * Registration screen that receives a code through the fragment arguments and validates first
 * name, last name, email and password. On a valid tap of sign-up it sends an AuthRequest with the
 * code and the trimmed field values to its Listener. The toolbar home action reports cancellation
 * when a listener is attached. initViews must run after the views are bound, since it builds the
 * validator from the four layouts that signUpButtonClicked then checks.
 */
package com.miberex.token.fragments.login;

import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;

import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.util.textvalidator.TextValidator;
import com.miberex.token.volley.request.AuthRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_sign_up)
public class SignUpFragment extends BaseLoadingToolbarFragment<SignUpFragment.Listener> {

    /**
     * Supplied through the fragment arguments under the key "code", and copied into each sign-up
     * request.
     */
    @NonNull
    @FragmentArg
    String code;

    @ViewById(R.id.first_name)
    protected TextInputEditText firstNameView;

    @ViewById(R.id.last_name)
    protected TextInputEditText lastNameView;

    @ViewById(R.id.email)
    protected TextInputEditText emailView;

    @ViewById(R.id.password)
    protected TextInputEditText passwordView;

    @ViewById(R.id.first_name_layout)
    protected TextInputLayout firstNameLayout;

    @ViewById(R.id.last_name_layout)
    protected TextInputLayout lastNameLayout;

    @ViewById(R.id.email_layout)
    protected TextInputLayout emailLayout;

    @ViewById(R.id.password_layout)
    protected TextInputLayout passwordLayout;

    /**
     * Built in initViews; signUpButtonClicked relies on it already existing.
     */
    private TextValidator textValidator;

    @AfterViews
    protected void initViews(){

        textValidator = new TextValidator(getActivity());
        textValidator.addField(firstNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(lastNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(emailLayout, TextValidator.TYPE.EMAIL);
        // Only the password gets the PASSWORD rule, while the names use the plain TEXT rule and
        // the email the EMAIL rule.
        textValidator.addField(passwordLayout, TextValidator.TYPE.PASSWORD);
    }

    @Click(R.id.sign_up)
    protected void signUpButtonClicked() {
        // All four registered fields must pass; otherwise no request is built and the listener
        // hears nothing.
        if (textValidator.validate()) {
            AuthRequest authRequest = new AuthRequest();
            // The code is passed on exactly as received, without the trimming applied to the typed
            // fields below.
            authRequest.setCode(code);
            authRequest.setEmail(emailView.getText().toString().trim());
            authRequest.setPassword(passwordView.getText().toString().trim());
            authRequest.setFirstName(firstNameView.getText().toString().trim());
            authRequest.setLastName(lastNameView.getText().toString().trim());

            // The listener receives a fully filled request: code, email, password, first name and
            // last name.
            listener.onSignUpCompleted(authRequest);
        }
    }

    @Override
    protected void onHomeClick() {
        if (listener != null){
            listener.onSignUpCanceled();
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
        return R.string.sign_up;
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void onSignUpCompleted(AuthRequest authRequest);

        void onSignUpCanceled();

    }
}
