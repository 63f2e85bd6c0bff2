/*
 * Runs the sign-in and sign-up flow as a stack of fragments in one container, acting as listener
 * for every screen and turning their callbacks into navigation or network calls. Email sign-in,
 * email sign-up and social sign-up each post a request to the shared queue and end in
 * processLoginResponse, then device registration, then performAppLogin, which saves the user in
 * Prefs and opens the home screen in a fresh task. A failed social login is routed through phone
 * verification first, with socialType and socialAuthRequest carrying it across those screens.
 * Every screen change goes through showFragment, and every Back through popBackStack.
 */
package com.miberex.token.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.login.LoginManager;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.fragments.LegalFragment_;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.fragments.login.ConfirmPhoneFragment;
import com.miberex.token.fragments.login.ConfirmPhoneFragment_;
import com.miberex.token.fragments.login.ForgotPasswordFragment;
import com.miberex.token.fragments.login.ForgotPasswordFragment_;
import com.miberex.token.fragments.login.ProfileUpdateFragment;
import com.miberex.token.fragments.login.ProfileUpdateFragment_;
import com.miberex.token.fragments.login.ResetPasswordFragment;
import com.miberex.token.fragments.login.SendCodeFragment;
import com.miberex.token.fragments.login.SendCodeFragment_;
import com.miberex.token.fragments.login.SignInFragment;
import com.miberex.token.fragments.login.SignInFragment_;
import com.miberex.token.fragments.login.SignUpFragment;
import com.miberex.token.fragments.login.SignUpFragment_;
import com.miberex.token.fragments.login.WelcomeFragment;
import com.miberex.token.fragments.login.WelcomeFragment_;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.UserBrief;
import com.miberex.token.volley.request.AuthRequest;
import com.miberex.token.volley.request.RegisterDeviceRequest;
import com.miberex.token.volley.request.SendCodeRequest;
import com.miberex.token.volley.request.VerifyCodeRequest;
import com.miberex.token.volley.response.EmptyResponse;
import com.miberex.token.volley.response.LoginResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements WelcomeFragment.Listener,
        SignInFragment.Listener,
        SignUpFragment.Listener,
        ForgotPasswordFragment.Listener,
        ResetPasswordFragment.Listener,
        BaseLoadingToolbarFragment.BaseListener, ProfileUpdateFragment.Listener, SendCodeFragment.Listener, ConfirmPhoneFragment.Listener {

    /**
     * Every transaction goes on the back stack under this one name; it is only a label, since pops
     * here go by entry count or clear everything.
     */
    private static final String FRAGMENT_STACK_NAME = "activities.LoginActivity.FRAGMENT_STACK_NAME";

    private FragmentManager fragmentManager;

    /**
     * Filled from the launch intent by LoginActivity_ before onCreate runs; true makes afterViews
     * show the invite dialog.
     */
    @Extra
    boolean showInviteMessage;
    @ViewById(android.R.id.content)
    protected View rootView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getFragmentManager();

        // Only on first creation; after recreation the FragmentManager restores the saved back
        // stack, so adding Welcome again would stack a duplicate.
        if (savedInstanceState == null) {
            // The first screen has no animation but still goes on the back stack as entry one, so
            // Back on it alone finishes the activity. The commit is asynchronous, so it runs after
            // LoginActivity_ has called setContentView and the container exists.
            showFragment(WelcomeFragment_.builder().build(), false);
        } else {
            // It restores a shown invite message as well, so afterViews shows no second one.
            showInviteMessage = false;
        }
    }

    /**
     * State for a social sign-up, filled by onSocialLoginError and read in proceedWithSignUp after
     * the phone is verified. Both fields are reset in onSignUpClick and performAppLogin.
     */
    private String socialType;
    private AuthRequest socialAuthRequest;

    @AfterViews
    void afterViews() {
        if (showInviteMessage) {
            new MessageDialog().cancelable(false).message(R.string.message_invite_will_be_processed).show(getFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {

        // popBackStack pops only while more than one entry remains, so with a single screen left
        // the activity closes instead of showing an empty container.
        if (!popBackStack()) {
            finish();
        }
    }

    @Override
    public void onSignInClick() {
        showFragment(SignInFragment_.builder().build(), true);
    }

    @Override
    public void onSignUpClick() {
        // An email sign-up drops a social sign-up the user backed out of.
        socialAuthRequest = null;
        socialType = null;
        showFragment(SendCodeFragment_.builder().build(), true);
    }

    @Override
    public void onSocialLoginError(AuthRequest request, String socialType) {
        // Kept so that, once the phone is verified, proceedWithSignUp can attach the code to this
        // same request.
        this.socialType = socialType;
        socialAuthRequest = request;

        showFragment(SendCodeFragment_.builder().build(), true);
    }

    @Override
    public void onSocialLoginSuccess(LoginResponse loginResponse) {
        processLoginResponse(loginResponse);
    }

    @Override
    public void onTermsClick() {
        showFragment(LegalFragment_.builder()
                .titleResId(R.string.terms_of_service)
                .pageUrl("file:///android_asset/pages/terms.html")
                .build(), true);
    }

    @Override
    public void onPrivacyClick() {
        showFragment(LegalFragment_.builder()
                .titleResId(R.string.privacy_policy)
                .pageUrl("file:///android_asset/pages/privacy.html")
                .build(), true);
    }


    @Override
    public void onSignInClick(AuthRequest request) {
        signInEmail(request);
    }

    @Override
    public void onSignInCanceled() {
        onBackPressed();
    }

    @Override
    public void onUserForgotPassword() {
        showFragment(ForgotPasswordFragment_.builder().build(), true);
    }

    @Override
    public void onSignUpCompleted(AuthRequest request) {
        signUpEmail(request);
    }

    @Override
    public void onSignUpCanceled() {
        onBackPressed();
    }

    @Override
    public void onForgotPasswordProcessCanceled() {
        onBackPressed();
    }

    @Override
    public void onPasswordResetCompleted() {
        // Pops every entry, Welcome included, so the new sign-in screen becomes the only entry and
        // Back from it closes the activity rather than returning to the reset screens.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(SignInFragment_.builder().build(), true);
    }

    @Override
    public void onPasswordResetCanceled() {
        onBackPressed();
    }

    /**
     * Replaces whatever is in fragment_container and always adds to the back stack, so each call
     * adds exactly one entry that Back can undo; withTransition only picks the animation.
     */
    private void showFragment(final Fragment fragment, boolean withTransition) {
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .setTransition(withTransition ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE)
                .addToBackStack(FRAGMENT_STACK_NAME)
                .commit();
    }

    @Override
    public void onHomeUpClick() {
        onBackPressed();
    }

    @Override
    public void registerFacebook(AuthRequest request) {
        signUpFb(request);
    }

    @Override
    public void registerGoogle(AuthRequest request) {
        signUpGoogle(request);
    }

    /**
     * Static so any screen can sign out: clears stored user data, logs out of the Facebook SDK,
     * stops the app's services, then relaunches this activity. NEW_TASK lets a non-activity
     * context start it, and with CLEAR_TASK the existing activities of the task are finished, so
     * Back cannot return to logged-in screens.
     */
    public static void logout(@NonNull final Context context) {
        Prefs.getInstance().clearUserData();

        LoginManager.getInstance().logOut();

        App.stopServices();

        LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }

    /**
     * This and the three sign-up helpers below share one pattern and differ only in endpoint and
     * progress text: show a dialog, post the request, on success dismiss it and continue in
     * processLoginResponse; on failure CommonErrorListener gets the dialog.
     */
    private void signInEmail(final AuthRequest request) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.progress_authorization);

        App.getQueue().add(new RestRequest<>(API.POST_EMAIL_SIGN_IN, request, response -> {
            progressDialog.dismiss();
            processLoginResponse(response);
        }, new CommonErrorListener(this).with(progressDialog), LoginResponse.class));
    }

    private void signUpEmail(final AuthRequest request) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.progress_register);

        App.getQueue().add(new RestRequest<>(API.POST_SIGN_UP, request, response -> {
            progressDialog.dismiss();
            processLoginResponse(response);
        }, new CommonErrorListener(this).with(progressDialog), LoginResponse.class));
    }

    private void signUpFb(final AuthRequest request) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.progress_authorization);

        App.getQueue().add(new RestRequest<>(API.POST_FACEBOOK_SIGN_UP, request, response -> {
            progressDialog.dismiss();
            processLoginResponse(response);
        }, new CommonErrorListener(this).with(progressDialog), LoginResponse.class));
    }

    private void signUpGoogle(final AuthRequest request) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.progress_authorization);

        App.getQueue().add(new RestRequest<>(API.POST_GOOGLE_SIGN_UP, request, response -> {
            progressDialog.dismiss();
            processLoginResponse(response);
        }, new CommonErrorListener(this).with(progressDialog), LoginResponse.class));
    }

    /**
     * Hides the keyboard even when nothing is popped, and returns false with one entry or none
     * left so the caller decides what to do. The pop is queued with the transactions, so a
     * showFragment right after it is committed after the pop.
     */
    private boolean popBackStack() {
        KeyboardUtils.hideSoftKeyboard(this);

        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();

            return true;
        }

        return false;
    }

    @Override
    public void onSendCodeClicked(final String phone) {
        sendCode(phone, false);
    }

    @Override
    public void onCodeSendingCancelled() {
        onBackPressed();
    }

    /**
     * On success the entered code itself is what gets carried on to the sign-up step.
     */
    @Override
    public void onConfirmPhoneClicked(final String code) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.msg_verifying_phone);

        final VerifyCodeRequest request = new VerifyCodeRequest(code);

        App.getQueue().add(new RestRequest<>(API.POST_VERIFY_CODE, request, response -> {
            progressDialog.dismiss();
            // backing to Sign Up / Sign Up with phone form
            popBackStack();

            // The confirm screen's pop is already queued, so the next screen replaces it rather
            // than stacking on top of it.
            proceedWithSignUp(code);
        }, new CommonErrorListener(this).with(progressDialog), EmptyResponse.class));
    }

    @Override
    public void onResendCodeClicked(final String phone) {
        sendCode(phone, true);
    }

    @Override
    public void onPhoneConfirmationCancelled() {
        onBackPressed();
    }

    /**
     * Chooses the next screen by whether a social sign-up is pending. Example: after
     * onSocialLoginError and a confirmed code 1234, the stored request gets code 1234 and goes to
     * ProfileUpdateFragment with socialType; with no stored request, SignUpFragment receives 1234
     * instead.
     */
    private void proceedWithSignUp(final String code) {
        if (socialAuthRequest != null) {
            socialAuthRequest.setCode(code);
            final ProfileUpdateFragment fragment = ProfileUpdateFragment_.builder().socialType(socialType).build();
            fragment.setRequest(socialAuthRequest);
            showFragment(fragment, true);
        } else {
            showFragment(SignUpFragment_.builder().code(code).build(), true);
        }
    }

    /**
     * Shared by first send and resend: a first send swaps the phone form for the code screen,
     * while a resend stays on the code screen and only shows a confirmation dialog.
     */
    private void sendCode(final String phone, final boolean resend) {
        final ProgressDialog progressDialog = showProgressDialog(R.string.msg_sending_code);

        final SendCodeRequest sendCodeRequest = new SendCodeRequest(phone);

        App.getQueue().add(new RestRequest<>(API.POST_SEND_CODE, sendCodeRequest, response -> {
            progressDialog.dismiss();

            if (!resend) {
                // backing to Sign Up / Sign Up with phone form
                popBackStack();
                // With the phone form popped, Back from the code screen returns to the screen that
                // opened that form.
                showFragment(ConfirmPhoneFragment_.builder().phoneNumber(phone).build(), true);
            } else {
                new MessageDialog().message(R.string.msg_code_sent).show(fragmentManager);
            }
        }, new CommonErrorListener(this).with(progressDialog), EmptyResponse.class));
    }

    /**
     * Stores the account type at once, looks up the device UUID kept under this user id
     * (performAppLogin saves one under the same id), and registers the device; the user counts as
     * logged in only after that registration succeeds.
     */
    private void processLoginResponse(final LoginResponse response) {
        final UserBrief userBrief = response.getUserBrief();

        Prefs.getInstance().setAccountType(userBrief.getAccountType());

        final String uuid = DeviceUuidStorage.getDeviceUuidByAccount(userBrief.getId());

        registerDevice(uuid);
    }

    private void registerDevice(final String uuid) {
        final ProgressDialog dialog = showProgressDialog(R.string.msg_registering_device);

        final RegisterDeviceRequest request = new RegisterDeviceRequest();
        request.setUuid(uuid);
        request.setHardwareId(DeviceUuidStorage.getHardwareId(this));

        App.getQueue().add(new RestRequest<>(API.POST_REGISTER_DEVICE, request, response -> {
            dialog.dismiss();
            // Uses the user data from the registration response, not from the earlier login
            // response.
            performAppLogin(response.getUserBrief());
        }, new CommonErrorListener(this).with(dialog), LoginResponse.class));
    }

    private void performAppLogin(final UserBrief userBrief) {
        final Prefs prefs = Prefs.getInstance();
        final String userId = userBrief.getId();
        prefs.setUserId(userId);
        prefs.setFirstName(userBrief.getFirstName());
        prefs.setLastName(userBrief.getLastName());
        prefs.setPhone(userBrief.getPhone());
        prefs.setEmail(userBrief.getEmail());
        prefs.setBalance(userBrief.getBalance());
        prefs.setFromSettings(userBrief.getSettings());
        prefs.setLogged(true);

        // Saves the UUID the server returned, which processLoginResponse reads on the next login
        // of the same account.
        DeviceUuidStorage.setDeviceUuidForAccount(userId, userBrief.getUuid());

        App.runServices();

        socialAuthRequest = null;
        socialType = null;

        // Forwards this activity's launch data URI to the home screen; CLEAR_TASK removes the
        // login screens so Back from home does not return here.
        HomeActivity_.intent(this).data(getIntent().getData()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
    }
}
