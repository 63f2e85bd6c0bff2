/*
 * Drives the settings screen: the app version, an auto-opening switch kept in step with the
 * server, change-password hidden for social accounts, controls shown only in a test environment,
 * and logout. Edit profile, change password and the legal pages open as fragments replacing
 * fragment_container on one back stack. Back handling first asks onBackClickListener whether to
 * proceed, hides the keyboard, then pops one fragment or finishes the activity when the stack is
 * empty. Each fragment listener callback goes through onBackPressed, so the same rules apply to
 * it.
 */
package com.miberex.token.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.BuildConfig;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.fragments.LegalFragment_;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.fragments.profile.ChangePasswordFragment;
import com.miberex.token.fragments.profile.ChangePasswordFragment_;
import com.miberex.token.fragments.profile.EditProfileFragment;
import com.miberex.token.fragments.profile.EditProfileFragment_;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.SettingsUpdateRequest;
import com.miberex.token.volley.response.BaseResponse;
import com.miberex.token.volley.response.EmptyResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity
        implements EditProfileFragment.Listener, ChangePasswordFragment.Listener,
        BaseLoadingToolbarFragment.BaseListener {

    /**
     * Every entry that showFragment adds uses this one name, and onBackPressed pops entries one at
     * a time.
     */
    private static final String FRAGMENT_STACK_NAME = "activities.SettingsActivity.FRAGMENT_STACK_NAME";

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.toggle_auto_opening)
    SwitchCompat notificationsSwitch;
    @ViewById(R.id.text_version)
    TextView versionView;
    @ViewById(R.id.layout_change_password)
    ViewGroup changePasswordLayout;
    @ViewById(R.id.layout_auto_gates_opening)
    ViewGroup autoGatesOpening;
    @ViewById(R.id.layout_ble_tuning)
    ViewGroup bleTuningLayout;

    /**
     * This is the framework FragmentManager, taken in onCreate, and it is shared by showFragment
     * and onBackPressed. The layout fragments must therefore be framework fragments.
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        fragmentManager = getFragmentManager();
    }

    @AfterViews
    protected void afterViewInit() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);
        versionView.setText(BuildConfig.VERSION_NAME);

        showFieldTestingControls();

        Prefs prefs = Prefs.getInstance();
        // setChecked can fire notificationCheckedChanged, but the value equals the stored
        // preference, so that handler returns at once and sends no request.
        notificationsSwitch.setChecked(prefs.isAutoOpeningOn());

        // we should hide "Change Password" for social network accounts
        changePasswordLayout.setVisibility(prefs.isAccountSocial() ? View.GONE : View.VISIBLE);
    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // If a listener is set and returns false, the back press is consumed and nothing else
        // happens.
        if (onBackClickListener != null) {
            if (!onBackClickListener.onBackClick()) {
                return;
            }
        }
        KeyboardUtils.hideSoftKeyboard(this);
        // Each press undoes one showFragment. The activity finishes only when no fragment entry is
        // left.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Click(R.id.layout_auto_gates_opening)
    protected void autoOpeningClicked() {
        // Tapping the row flips the switch, which goes through notificationCheckedChanged like a
        // direct toggle.
        notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
    }

    @Click(R.id.layout_edit_profile)
    protected void editProfileClicked() {
        showFragment(EditProfileFragment_.builder().build());
    }

    @Click(R.id.layout_change_password)
    protected void changePasswordClicked() {
        showFragment(ChangePasswordFragment_.builder().build());
    }

    @Click(R.id.layout_terms_of_service)
    protected void termsOfServiceClicked() {
        // The page loads from the app's bundled assets, so no network is involved.
        showFragment(LegalFragment_.builder()
                .titleResId(R.string.terms_of_service)
                .pageUrl("file:///android_asset/pages/terms.html").build());
    }

    @Click(R.id.layout_privacy_policy)
    protected void privacyPolicyClicked() {
        showFragment(LegalFragment_.builder()
                .titleResId(R.string.privacy_policy)
                .pageUrl("file:///android_asset/pages/privacy.html").build());
    }

    @Click(R.id.layout_tutorial)
    protected void tutorialClicked() {
        TutorialActivity_.intent(this).start();
    }

    @Click(R.id.log_out)
    protected void onLogoutClick() {
        // Nothing is sent until the user confirms. logout runs only after the server replies with
        // success; on failure CommonErrorListener receives pd and the user stays signed in.
        final OptionsDialog dialog = new OptionsDialog()
                .textBtnOk(R.string.yes)
                .textBtnCancel(R.string.cancel)
                .message(R.string.are_you_sure_to_logout)
                .okListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog pd = showProgressDialog(R.string.progress_logout);
                        App.getQueue().add(new RestRequest<>(API.POST_SIGN_OUT,
                                new Response.Listener<BaseResponse>() {
                                    @Override
                                    public void onResponse(BaseResponse response) {
                                        pd.dismiss();
                                        logout();
                                    }
                                }, new CommonErrorListener(SettingsActivity.this) {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        }.with(pd), BaseResponse.class));
                    }
                });
        dialog.show(getFragmentManager());
    }

    @Click(R.id.layout_ble_tuning)
    void onBleTuningClick() {
        AdvancedBleActivity_.intent(this).start();
    }

    @CheckedChange(R.id.toggle_auto_opening)
    protected void notificationCheckedChanged(CompoundButton button, final boolean isChecked) {
        // This early return stops loops. The revert in the error listener sets the preference
        // first and then the switch, so the callback fired by that setChecked finds them equal and
        // returns.
        if (isChecked == Prefs.getInstance().isAutoOpeningOn())
            return;
        // The preference is stored before the request; a failed request turns it and the switch
        // back, as the server keeps the old value.
        Prefs.getInstance().setAutoOpening(isChecked);
        // The alert appears at once when the switch is turned off, before the server has replied.
        if (!isChecked) {
            new MessageDialog()
                    .message(R.string.alert_notifications_turned_off)
                    .show(getFragmentManager());
        }
        SettingsUpdateRequest request = new SettingsUpdateRequest(isChecked);
        final ProgressDialog pd = showProgressDialog(R.string.progress_updating_settings);
        App.getQueue().add(new RestRequest<>(API.PATCH_SETTINGS, request,
                new Response.Listener<EmptyResponse>() {
                    @Override
                    public void onResponse(EmptyResponse response) {
                        pd.dismiss();
                    }
                }, new CommonErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Both the stored value and the switch go back to the old state.
                        Prefs.getInstance().setAutoOpening(!isChecked);
                        button.setChecked(!isChecked);
                    }
                }.with(pd), EmptyResponse.class));
    }

    // private methods

    private void logout() {
        LoginActivity.logout(this);
    }

    /**
     * replace plus addToBackStack means each open adds one entry, and back restores the previous
     * content.
     */
    private void showFragment(Fragment fragment) {
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(FRAGMENT_STACK_NAME)
                .commit();
    }

    private void showFieldTestingControls() {
        // Both rows are hidden unless ConfigUtils reports a test environment. The auto-opening
        // switch itself stays in the layout.
        bleTuningLayout.setVisibility(ConfigUtils.isTestEnvironment() ? View.VISIBLE : View.GONE);
        autoGatesOpening.setVisibility(ConfigUtils.isTestEnvironment() ? View.VISIBLE : View.GONE);
    }

    // fragments listener methods

    @Override
    public void onHomeUpClick() {
        // The fragment's up button takes the same path as hardware back, including the
        // onBackClickListener check and the keyboard hide.
        onBackPressed();
    }

    @Override
    public void onDonePasswordChange() {
        // After a password change, one pop returns to the settings list.
        onBackPressed();
    }

    @Override
    public void onDoneProfileEdit() {
        // After a profile edit, one pop returns to the settings list.
        onBackPressed();
    }

}
