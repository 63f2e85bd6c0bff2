/*
 * Drives the settings screen under Robolectric against the `server` object from AppTestBase. Each
 * test first signs in and launches the screen, then clicks a row, types into the page it opens and
 * submits. It then either waits until the user record on the server changes or checks the dialog
 * or activity the app shows. The `activity` field is shared by all helpers and is replaced by
 * rotate(), so view lookups made after a rotation reach the rebuilt screen. Every click is
 * followed by idle(), so that posted work has run before anything is read.
 */
package com.miberex.token.settings;

import android.app.Dialog;
import android.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.LoginActivity_;
import com.miberex.token.activities.SettingsActivity;
import com.miberex.token.activities.SettingsActivity_;
import com.miberex.token.util.Prefs;
import com.miberex.token.volley.API;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.SettingsUpdateRequest;
import com.miberex.token.volley.response.EmptyResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings as Home opens it (SettingsActivity_.intent): its rows against the API stand-in. */
public class SettingsTest extends AppTestBase {
    /**
     * Reassigned by rotate(); keeping references to the old instance after a rotation would read
     * views of a destroyed activity.
     */
    private SettingsActivity activity;

    @Before
    public void openSettings() {
        // Signing in must come first, so that the launched screen has a user whose requests the
        // server answers.
        signIn();
        activity = launch(SettingsActivity_.intent(App.getApp()).get());
    }

    @Test
    public void autoOpenSwitchPatchesSettings() {
        // Turning the switch off sends nothing (the app keeps it off in the live build), so the
        // stored setting is cleared through the app's own request first.
        boolean[] done = new boolean[1];
        // Both the success and the error listener set the flag, so the wait ends either way; the
        // assertFalse after it is what proves the value was cleared.
        App.getQueue().add(new RestRequest<>(API.PATCH_SETTINGS, new SettingsUpdateRequest(false),
                r -> done[0] = true, e -> done[0] = true, EmptyResponse.class));
        waitFor("settings cleared", () -> done[0]);
        assertFalse(autoOpen());

        // With the setting known to be off, one click must turn it on; the wait polls the server
        // until settings.autoOpenGates reads true.
        activity.findViewById(R.id.toggle_auto_opening).performClick();
        waitFor("PATCH /me/settings", this::autoOpen);
    }

    @Test
    public void editProfileLoadsAndSaves() {
        View page = open(R.id.layout_edit_profile);
        EditText phone = page.findViewById(R.id.phone);
        // The phone field is filled only when the answer to GET /me arrives, so typing before this
        // wait could be overwritten.
        waitFor("GET /me", () -> phone.getText().toString().contains("96550000001"));
        ((EditText) page.findViewById(R.id.first_name)).setText(" Samuel ");
        // The name is typed with spaces around it, and the next wait expects the server to hold it
        // without them.
        menuDone(page);
        waitFor("PATCH /me", () -> "Samuel".equals(server.user("1").get("firstName").getAsString()));
        // Once the save finishes, the page fragment leaves the container, so shown() returns null.
        waitFor("back to the rows", () -> shown() == null);
    }

    @Test
    public void editProfileRotatedBeforeItLoads() {
        // Stopping the queue holds the request, so the loading dialog is still up when the screen
        // is rebuilt.
        App.getQueue().stop(); // a slow network: GET /me answers after the rotation
        open(R.id.layout_edit_profile);
        Dialog loading = ShadowDialog.getLatestDialog();
        rotate();
        App.getQueue().start();
        // The reference to the dialog from before the rotation must close; the phone stored in
        // Prefs then carries a leading plus, which the field text checked elsewhere does not show.
        waitFor("the first GET /me", () -> !loading.isShowing());
        assertEquals("+96550000001", Prefs.getInstance().getPhone());
    }

    @Test
    public void unsavedDataQuestionClosesOnRotation() {
        View page = open(R.id.layout_edit_profile);
        waitFor("GET /me", () -> ((EditText) page.findViewById(R.id.phone)).getText().length() > 0);
        ((EditText) page.findViewById(R.id.first_name)).setText("Samuel");
        // Going back with an edited field must ask about unsaved data rather than leave.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.alert_unsaved_data), dialogText());
        // Rebuilt by the system, the question would have lost its text and its answer.
        assertNull(rotate().getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void changePasswordWrongThenRight() {
        View page = open(R.id.layout_change_password);
        type(page, "wrong-old", "NewSecret9");
        // The wrong old password is confirmed and answered with error 403002, and the app shows
        // its own text for it; the stored password must stay unchanged.
        waitFor("403002", () -> message(ShadowDialog.getLatestDialog())
                .equals(activity.getString(R.string.alert_wrong_old_password)));
        assertEquals(PASSWORD, server.user("1").get("password").getAsString());

        ShadowDialog.getLatestDialog().dismiss();
        // The same form is reused: type() overwrites all three fields, this time with the right
        // old password.
        type(page, PASSWORD, "NewSecret9");
        waitFor("PATCH /me/password", () -> "NewSecret9".equals(server.user("1").get("password").getAsString()));
        waitFor("back to the rows", () -> shown() == null);
    }

    @Test
    public void logoutSignsOutToLogin() {
        activity.findViewById(R.id.log_out).performClick();
        idle();
        assertEquals(activity.getString(R.string.are_you_sure_to_logout), message(ShadowDialog.getLatestDialog()));
        confirm();
        // The wait ends once any activity start is queued; the next line checks that it is the
        // login screen.
        waitFor("POST /auth/sign-out", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Prefs.getInstance().isLogged());
    }

    @Test
    public void termsOpenLegalPage() {
        View page = open(R.id.layout_terms_of_service);
        assertEquals(activity.getString(R.string.terms_of_service), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        // The page loads a bundled asset rather than a remote address.
        assertEquals("file:///android_asset/pages/terms.html",
                shadowOf((WebView) page.findViewById(R.id.view_web)).getLastLoadedUrl());
    }

    private boolean autoOpen() {
        // Throws if user 1 has no settings object or no autoOpenGates key.
        return server.user("1").getAsJsonObject("settings").get("autoOpenGates").getAsBoolean();
    }

    /** Recreates the screen as a rotation does (Robolectric's controller) and idles. */
    private SettingsActivity rotate() {
        // Reads Robolectric's controller from a private field of the shadow; recreate() destroys
        // and rebuilds the activity, as a configuration change does.
        activity = ReflectionHelpers.<ActivityController<SettingsActivity>>getField(shadowOf(activity), "controller").recreate().get();
        idle();
        return activity;
    }

    private View open(int row) {
        activity.findViewById(row).performClick();
        idle();
        // Throws a NullPointerException if the click put no fragment in the container.
        return shown().getView();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Fills the change-password form, saves and confirms the dialog. */
    private void type(View page, String old, String fresh) {
        ((EditText) page.findViewById(R.id.text_current_password)).setText(old);
        ((EditText) page.findViewById(R.id.text_new_password)).setText(fresh);
        ((EditText) page.findViewById(R.id.text_password_confirmation)).setText(fresh);
        menuDone(page);
        // Saving first asks for confirmation; the check comes before confirm(), so a missing
        // question fails here rather than later.
        assertEquals(activity.getString(R.string.alert_password_change), message(ShadowDialog.getLatestDialog()));
        confirm();
    }

    private void menuDone(View page) {
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.done, 0);
        idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(Dialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // A dialog without a message view gives an empty string, so the assertions fail on the
        // text instead of throwing.
        return view == null ? "" : view.getText().toString();
    }
}
