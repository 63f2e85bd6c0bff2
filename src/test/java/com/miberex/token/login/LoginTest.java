/*
 * Exercises the path from app start to Home: the launcher start and tutorial, email, phone, Google
 * and Facebook sign-in, form checks, the resend timer, password reset and the legal pages. The
 * login field holds the current login activity. The screen, click, type and await helpers all act
 * on whatever fragment sits in its fragment container, so login must be set before any of them is
 * called, whether by openLogin, the first test or the rotation in the Google test. Each click
 * idles the main looper, so fragment changes and posted work finish before the next step. Outcomes
 * are checked on screen, in Prefs and in the server's stored records.
 */
package com.miberex.token.login;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.activities.LoginActivity_;
import com.miberex.token.activities.SplashActivity;
import com.miberex.token.activities.TutorialActivity_;
import com.miberex.token.fragments.LegalFragment;
import com.miberex.token.fragments.login.ConfirmPhoneFragment;
import com.miberex.token.fragments.login.ForgotPasswordFragment;
import com.miberex.token.fragments.login.ProfileUpdateFragment;
import com.miberex.token.fragments.login.SendCodeFragment;
import com.miberex.token.fragments.login.SignInFragment;
import com.miberex.token.fragments.login.SignUpFragment;
import com.miberex.token.fragments.login.WelcomeFragment;
import com.miberex.token.util.Prefs;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the tutorial and every way of signing in, from the welcome screen to Home. */
public class LoginTest extends AppTestBase {
    /**
     * Reassigned when the activity is recreated, so the helpers always read the live instance.
     */
    private Activity login;

    @Test
    public void firstStartShowsTutorialThenSkipLeadsToWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher Intent for the package resolves to SplashActivity.
        assertTrue(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())) instanceof SplashActivity);
        // Splash starts Home, which finishes at once here and starts the tutorial because it has
        // not been shown yet.
        Activity home = launch(nextStarted());
        assertTrue(home.isFinishing());
        Activity tutorial = launch(nextStarted());
        assertTrue(tutorial instanceof TutorialActivity_);

        tutorial.findViewById(R.id.text_skip).performClick();
        assertTrue(tutorial.isFinishing());
        // Skip both closes the tutorial and stores the shown flag, so later starts go straight
        // past it.
        assertTrue(Prefs.getInstance().isTutorialShown());
        login = launch(nextStarted());
        idle();
        assertTrue(screen() instanceof WelcomeFragment);
    }

    @Test
    public void emailSignInReachesHomeWithBalance() {
        openLogin();
        signInWith(EMAIL, PASSWORD);
        Activity home = awaitHome();
        TextView balance = home.findViewById(R.id.text_account_balance);
        waitFor("the balance", () -> "12.500".equals(balance.getText().toString()));
        assertEquals("1", Prefs.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        openLogin();
        signInWith(EMAIL, "Wrong123");
        waitFor("the error dialog", () -> dialogText() != null
                && dialogText().equals(login.getString(R.string.alert_wrong_email_or_password)));
        assertTrue(screen() instanceof SignInFragment);
        assertFalse(Prefs.getInstance().isLogged());
    }

    @Test
    public void signInFormChecksFieldsBeforeSending() {
        openLogin();
        // The first click goes with empty fields and the second with a malformed email; each field
        // reports its own error.
        click(R.id.sign_in);
        type(R.id.email, "not-an-email");
        click(R.id.sign_in);
        TextInputLayout email = screen().getView().findViewById(R.id.email_layout);
        TextInputLayout password = screen().getView().findViewById(R.id.password_layout);
        assertEquals(login.getString(R.string.error_wrong_email), String.valueOf(email.getError()));
        assertEquals(login.getString(R.string.error_empty), String.valueOf(password.getError()));
        // No dialog shows that the form stopped before any request could come back with an error
        // alert.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void phoneSignUpReachesHome() {
        openLogin();
        click(R.id.sign_up);
        // Welcome's sign-up button leads to SendCodeFragment, which verifyPhone asserts on entry.
        verifyPhone("+96550007777");
        await(SignUpFragment.class);
        type(R.id.first_name, "Lina");
        type(R.id.last_name, "Park");
        type(R.id.email, "lina@example.com");
        type(R.id.password, "Lina1234");
        click(R.id.sign_up);
        awaitHome();
        // The phone that was verified is stored on the server record of the user now signed in.
        assertEquals("+96550007777", server.user(Prefs.getInstance().getUserId()).get("phone").getAsString());
    }

    @Test
    public void resendCodeOpensAfterThirtySeconds() {
        openLogin();
        click(R.id.sign_up);
        type(R.id.phone, "+96550007777");
        click(R.id.btn_send);
        TextView resend = await(ConfirmPhoneFragment.class).getView().findViewById(R.id.btn_resend_code);
        String first = server.lastCode("+96550007777");
        // idleFor moves the looper clock forward: at 29 seconds resend is still off and at 31 it
        // is on, which places the lock between those two points.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(resend.isEnabled());
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        click(R.id.btn_resend_code);
        waitFor("the message", () -> login.getString(R.string.msg_code_sent).equals(dialogText()));
        // Resending locks the button again, so the wait starts over.
        assertFalse(resend.isEnabled());
        assertTrue(screen() instanceof ConfirmPhoneFragment);
        // A resend issues a new code rather than repeating the first one.
        assertFalse(first.equals(server.lastCode("+96550007777")));
    }

    @Test
    public void confirmationCodeTakesDigitsOnly() {
        openLogin();
        click(R.id.sign_up);
        type(R.id.phone, "+96550007777");
        click(R.id.btn_send);
        TextInputLayout code = await(ConfirmPhoneFragment.class).getView().findViewById(R.id.confirmation_code_layout);
        // The letters in "12ab" make verify reject the code with the wrong-number error on its
        // layout.
        type(R.id.confirmation_code, "12ab");
        click(R.id.btn_verify);
        assertEquals(login.getString(R.string.error_wrong_number), String.valueOf(code.getError()));
    }

    @Test
    public void forgotPasswordShowsCheckEmailDialog() {
        openLogin();
        click(R.id.sign_in);
        click(R.id.forgot_password);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        type(R.id.email, EMAIL);
        click(R.id.send);
        waitFor("the dialog", () -> login.getString(R.string.alert_check_your_email).equals(dialogText()));
        // The server records each reset request by email, and the first entry must be the address
        // typed here.
        assertEquals(EMAIL, server.passwordResets().get(0));
    }

    @Test
    public void unknownGoogleAccountVerifiesPhoneAndSignsUp() {
        openLogin();
        click(R.id.btn_google);
        Intent picker = nextStarted();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, picker.getAction());
        // resultIntent wraps the account in the Intent the Google picker would return.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, GoogleSignInApi.resultIntent(
                new GoogleSignInAccount("google-id-token-nia", "nia@example.com", "Nia", "Stone")));
        await(SendCodeFragment.class);
        verifyPhone("+96550008888");
        await(ProfileUpdateFragment.class);
        // A rotation recreates the screen; the form keeps what the Google account gave.
        login = ReflectionHelpers.<ActivityController<Activity>>getField(shadowOf(login), "controller").recreate().get();
        ProfileUpdateFragment profile = await(ProfileUpdateFragment.class);
        assertEquals("nia@example.com", ((EditText) profile.getView().findViewById(R.id.email)).getText().toString());
        click(R.id.sign_up);
        awaitHome();
        // A user created through the Google path is stored with the account type "google".
        assertEquals("google", server.user(Prefs.getInstance().getUserId()).get("accountType").getAsString());
    }

    @Test
    public void backingOutOfGoogleSignUpThenPhoneSignUpAsksForTheSignUpForm() {
        openLogin();
        click(R.id.btn_google);
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, GoogleSignInApi.resultIntent(
                new GoogleSignInAccount("google-id-token-nia", "nia@example.com", "Nia", "Stone")));
        await(SendCodeFragment.class);
        // Going back from the code screen returns to welcome; the phone sign-up that follows must
        // reach SignUpFragment, not the profile form, so the Google data must not carry over.
        login.onBackPressed();
        idle();
        click(R.id.sign_up);
        verifyPhone("+96550007777");
        await(SignUpFragment.class);
    }

    @Test
    public void backingOutOfTheGooglePickerStaysOnWelcome() {
        openLogin();
        click(R.id.btn_google);
        // A cancelled picker returns no data Intent, hence the null.
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(screen() instanceof WelcomeFragment);
        assertFalse(login.isFinishing());
    }

    @Test
    public void knownFacebookAccountSignsIn() {
        openLogin();
        click(R.id.btn_facebook);
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK,
                LoginManager.resultIntent("facebook-token-sam", "Sam Driver", EMAIL));
        awaitHome();
        assertEquals("1", Prefs.getInstance().getUserId());
    }

    @Test
    public void termsAndPrivacyPagesShowFromWelcome() throws Exception {
        openLogin();
        click(R.id.terms_of_service);
        WebView web = screen().getView().findViewById(R.id.view_web);
        assertTrue(screen() instanceof LegalFragment);
        assertEquals("file:///android_asset/pages/terms.html", shadowOf(web).getLastLoadedUrl());
        login.onBackPressed();
        idle();
        click(R.id.privacy_policy);
        web = screen().getView().findViewById(R.id.view_web);
        assertEquals("file:///android_asset/pages/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Reading one byte proves that each page exists and is not empty, since open throws for a
        // missing asset.
        for (String page : new String[]{"pages/terms.html", "pages/privacy.html"}) {
            try (java.io.InputStream in = login.getAssets().open(page)) {
                assertTrue(page, in.read() != -1);
            }
        }
    }

    private void openLogin() {
        // Marking the tutorial as shown makes the login screen open at welcome.
        Prefs.getInstance().setTutorialShown();
        login = launch(LoginActivity_.intent(RuntimeEnvironment.getApplication()).get());
        idle();
    }

    private void signInWith(String email, String password) {
        click(R.id.sign_in);
        assertTrue(screen() instanceof SignInFragment);
        type(R.id.email, email);
        type(R.id.password, password);
        click(R.id.sign_in);
    }

    /** Send code, then the code the server sent to this phone; leaves the screen after verify. */
    private void verifyPhone(String phone) {
        assertTrue(screen() instanceof SendCodeFragment);
        type(R.id.phone, phone);
        click(R.id.btn_send);
        await(ConfirmPhoneFragment.class);
        type(R.id.confirmation_code, server.lastCode(phone));
        click(R.id.btn_verify);
    }

    private Activity awaitHome() {
        // peekNextStartedActivity leaves the Intent in place, so nextStarted can still take it
        // afterwards.
        waitFor("Home", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(Prefs.getInstance().isLogged());
        return launch(next);
    }

    private <T extends Fragment> T await(Class<T> type) {
        // The simple class name labels the wait in case it times out.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    private Fragment screen() {
        // Returns null until a fragment is added, so helpers that call getView on it need a
        // fragment in place.
        return login.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click, typing does not idle, because setText runs the text watchers synchronously.
     */
    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }
}
