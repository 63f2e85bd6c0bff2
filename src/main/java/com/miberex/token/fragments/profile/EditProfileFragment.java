/*
 * Lets the user edit first name, last name and email, with the phone shown in a formatted field.
 * The form is filled at once from cached Prefs values, then refreshed by a GET request. The done
 * action validates the fields and sends a PATCH with the trimmed values. Change watchers are
 * attached only after the server response fills the fields, so neither filling counts as an edit.
 * isDataChanged then drives the discard prompt in the home and back handlers, and a successful
 * save clears it and reports through onDoneProfileEdit.
 */
package com.miberex.token.fragments.profile;

import android.app.ProgressDialog;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.PhoneFormatter;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.TextChangeDetector;
import com.miberex.token.util.textvalidator.TextValidator;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.Profile;
import com.miberex.token.volley.request.ProfileUpdateRequest;
import com.miberex.token.volley.response.UserResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_edit_profile)
public class EditProfileFragment extends BaseLoadingToolbarFragment<EditProfileFragment.Listener> implements Toolbar.OnMenuItemClickListener {

    @ViewById(R.id.first_name)
    protected TextInputEditText firstNameView;

    @ViewById(R.id.last_name)
    protected TextInputEditText lastNameView;

    @ViewById(R.id.email)
    protected TextInputEditText emailView;

    @ViewById(R.id.phone)
    protected TextInputEditText phoneView;

    @ViewById(R.id.first_name_layout)
    protected TextInputLayout firstNameLayout;

    @ViewById(R.id.last_name_layout)
    protected TextInputLayout lastNameLayout;

    @ViewById(R.id.email_layout)
    protected TextInputLayout emailLayout;

    @ViewById(R.id.phone_layout)
    protected TextInputLayout phoneLayout;

    /**
     * A new detector is created in each initEditProfileFragment call. It is given fields only by
     * getProfile's response handler.
     */
    private TextChangeDetector textChangeDetector;
    private TextValidator textValidator;
    private boolean isDataChanged = false;

    @AfterViews
    protected void initEditProfileFragment() {
        textChangeDetector = new TextChangeDetector(new TextChangeDetector.TextDataChangeDetectorListener() {
            @Override
            public void onTextDataChanged() {
                isDataChanged = true;
            }
        });

        // The cached values fill the form before any watcher is attached, so they do not count as
        // user changes.
        firstNameView.setText(Prefs.getInstance().getFirstName());
        lastNameView.setText(Prefs.getInstance().getLastName());
        emailView.setText(Prefs.getInstance().getEmail());
        phoneView.setText(Prefs.getInstance().getPhone());

        textValidator = new TextValidator(getActivity());
        // The phone is not registered with the validator, so only the name and email fields can
        // block saving.
        textValidator.addField(firstNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(lastNameLayout, TextValidator.TYPE.TEXT);
        textValidator.addField(emailLayout, TextValidator.TYPE.EMAIL);

        // In the test environment the formatter prefix is a bare "+". Otherwise it comes from the
        // phone_number_prefix string.
        PhoneFormatter.usePhoneFormatter(phoneView, ConfigUtils.isTestEnvironment()
                ? "+" : getString(R.string.phone_number_prefix));
        // This runs last, after the detector and validator exist, because its response handler
        // attaches fields to textChangeDetector.
        getProfile();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        doneButtonClicked();
        return true;
    }

    private void doneButtonClicked() {
        // The profile is saved directly after validation, with no confirmation prompt.
        if (textValidator.validate()) {
            updateProfile();
        }
    }

    private void updateProfile() {
        // Only the names and the email are copied into the request. The phone value is never sent,
        // and the phone field also has no change watcher.
        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest();
        // Each value is trimmed before sending, so "  Ann " is sent as "Ann".
        profileUpdateRequest.setLastName(lastNameView.getText().toString().trim());
        profileUpdateRequest.setFirstName(firstNameView.getText().toString().trim());
        profileUpdateRequest.setEmail(emailView.getText().toString().trim());

        final ProgressDialog pd = getBaseActivity().showProgressDialog(R.string.progress_updating_profile);
        App.getQueue().add(new RestRequest<>(API.PATCH_PROFILE, profileUpdateRequest,
                new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse response) {
                        pd.dismiss();
                        // With the flag cleared, a later home or back press leaves without the
                        // discard prompt.
                        isDataChanged = false;
                        if (listener != null) {
                            listener.onDoneProfileEdit();
                        }
                    }
                }, new CommonErrorListener(getBaseActivity()) {

                    @Override
                    public void afterErrorDialog(int code) {
                        super.afterErrorDialog(code);
                    }
                }.with(pd),
                UserResponse.class));
    }

    /**
     * A successful response overwrites both the form fields and the cached Prefs values, including
     * the balance, which has no field on this screen. A response that arrives after the view was
     * destroyed (rotation, leaving the screen) updates Prefs only; a new view fetches again.
     */
    private void getProfile() {
        final ProgressDialog dialog = getBaseActivity().showProgressDialog(R.string.progress_fetching_profile);
        App.getQueue().add(new RestRequest<>(API.GET_PROFILE, (UserResponse response) -> {
            dialog.dismiss();

            Profile profile = response.getProfile();
            // Only firstNameView is tested, because onDestroyView in the subclass clears all bound
            // views together, so one null means the whole form is gone.
            if (firstNameView != null) {
                firstNameView.setText(profile.getFirstName());
                lastNameView.setText(profile.getLastName());
                emailView.setText(profile.getEmail());
                phoneView.setText(profile.getPhone());
            }

            Prefs prefs = Prefs.getInstance();
            prefs.setBalance(response.getProfile().getBalance());
            prefs.setFirstName(response.getProfile().getFirstName());
            prefs.setLastName(response.getProfile().getLastName());
            prefs.setPhone(response.getProfile().getPhone());
            prefs.setEmail(response.getProfile().getEmail());
            if (firstNameView == null) {
                return;
            }

            // The watchers start only after the server values are set, so that filling does not
            // mark the form as changed. The phone field is left unwatched.
            textChangeDetector.addTextDataChangeDetector(firstNameView);
            textChangeDetector.addTextDataChangeDetector(lastNameView);
            textChangeDetector.addTextDataChangeDetector(emailView);
        }, new CommonErrorListener(getBaseActivity()).with(dialog),
                UserResponse.class));
    }

    @Override
    protected void onHomeClick() {
        // If there are unsaved edits, a yes/no prompt appears. Yes clears the flag and leaves
        // through onHomeUpClick. No has no listener, so the screen stays. Without edits, the
        // screen is left at once.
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
        // confirmed discard exits through onHomeUpClick, the same route as the toolbar home
        // button.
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


    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return this;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_edit_profile;
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_profile;
    }

    /**
     * Adds a callback for a completed profile update to the base listener, whose onHomeUpClick the
     * home and back handlers also call.
     */
    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {
        void onDoneProfileEdit();
    }
}
