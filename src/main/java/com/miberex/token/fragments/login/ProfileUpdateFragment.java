/*
 * Lets a user review the first name, last name and email taken from a social sign-in AuthRequest,
 * then submit them for registration. The request comes from setRequest or, when absent, is read
 * back from the arguments. initViews copies its values into the fields, hides the password field
 * and sets up validation for the other three. A sign-up click writes the trimmed field values back
 * into the same request object and hands it to the listener method chosen by the socialType
 * argument.
 */
package com.miberex.token.fragments.login;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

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
public class ProfileUpdateFragment extends BaseLoadingToolbarFragment<ProfileUpdateFragment.Listener> {
    /**
     * Shared by setRequest, initViews and onSignUpClick; the click edits this object in place.
     */
    private AuthRequest request;

    /**
     * Chooses which listener callback onSignUpClick calls.
     */
    @FragmentArg
    protected String socialType;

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

    private TextValidator textValidator;

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    /**
     * Must be called before the view is created, because initViews and onSignUpClick dereference
     * request. The request is also kept in the arguments bundle, so a fragment the framework
     * recreates gets it back in initViews.
     */
    public ProfileUpdateFragment setRequest(AuthRequest request) {
        this.request = request;
        getArguments().putSerializable("request", request);
        return this;
    }

    @AfterViews
    protected void initViews() {
        if (request == null) {
            // Covers a fragment the framework recreated, where the field is empty but the
            // arguments still hold the request.
            request = (AuthRequest) getArguments().getSerializable("request");
        }
        // No password is collected on this screen: its layout is hidden and is not added to the
        // validator below.
        passwordLayout.setVisibility(View.GONE);

        emailView.setText(request.getEmail());
        firstNameView.setText(request.getFirstName());
        lastNameView.setText(request.getLastName());

        textValidator = new TextValidator(getActivity());
        textValidator.addField(firstNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(lastNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(emailLayout, TextValidator.TYPE.EMAIL);
    }

    @Click(R.id.sign_up)
    protected void onSignUpClick() {
        if (textValidator.validate()) {
            // The values are written into the existing request, so the listener receives the same
            // AuthRequest instance with the edited fields.
            request.setEmail(emailView.getText().toString().trim());
            request.setPassword(passwordView.getText().toString().trim());
            request.setFirstName(firstNameView.getText().toString().trim());
            request.setLastName(lastNameView.getText().toString().trim());

            // Only two exact string matches call the listener; any other socialType value passes
            // validation and sends nothing.
            switch (socialType) {
                case "Google":
                    listener.registerGoogle(request);
                    break;

                case "Facebook":
                    listener.registerFacebook(request);
                    break;
            }
        }
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void registerGoogle(AuthRequest request);

        void registerFacebook(AuthRequest request);
    }
}
