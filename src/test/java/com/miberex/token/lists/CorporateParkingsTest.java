/*
 * Opens the corporate parkings screen from Home's tile and drives it against the test server. The
 * list loads, codes go through the invite dialog, and each answer dialog is read by its message
 * text. A second test rebinds the first row with data that lacks a receiver, to check that the
 * title falls back and keeps no old text.
 */
package com.miberex.token.lists;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.CorporateParkingsActivity_;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.adapters.CorpParkingsAdapter;
import com.miberex.token.volley.model.CorpParking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Job 16: Home -> corporate parkings (GET /receivers/free) and the invite code (POST /invite/accept). */
public class CorporateParkingsTest extends AppTestBase {

    @Test
    public void inviteCodeGrantsAccessAndUnknownCodeIsRefused() {
        signIn();
        // setup() takes Home through its lifecycle to the resumed state, so its views accept
        // clicks.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.layout_corporate_parkings).performClick();
        CorporateParkingsActivity_ screen = launch(nextStarted());
        RecyclerView list = screen.findViewById(R.id.recycler_parkings_list);
        // The list starts with one parking; the adapter exists only after the load, which is why
        // the wait checks for null first.
        waitFor("the parkings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        AlertDialog answer = enterCode(screen, "NO-SUCH-CODE");
        assertEquals(screen.getString(R.string.alert_unknown_invite_code), message(answer));
        // Confirming the refusal closes it before the next code is tried.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        answer = enterCode(screen, "INVITE-7Q4K");
        assertEquals(screen.getString(R.string.msg_corporate_access_granted, "Office Park B"), message(answer));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a granted code is confirmed, the list reloads with a second parking.
        waitFor("the list to reload", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void reboundRowWithoutReceiverNameShowsNoOtherName() {
        signIn();
        Robolectric.buildActivity(HomeActivity_.class).setup().get().findViewById(R.id.layout_corporate_parkings).performClick();
        RecyclerView list = launch(nextStarted()).findViewById(R.id.recycler_parkings_list);
        waitFor("the parkings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The row held "Tower Parking"; the reloaded access comes without its receiver.
        ((CorpParkingsAdapter) list.getAdapter()).setItems(Collections.singletonList(
                App.getGson().fromJson("{grantedAt:1500000000,expiresAt:1600000000}", CorpParking.class)));
        idle();
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        // The title must fall back to the generic parking text instead of keeping the earlier
        // receiver name.
        assertEquals(App.getApp().getString(R.string.parking), title.getText().toString());
    }

    /** Opens the invite dialog with the add button, sends the code and waits for the answer's dialog. */
    private static AlertDialog enterCode(CorporateParkingsActivity_ screen, String code) {
        screen.findViewById(R.id.btnAdd).performClick();
        idle();
        // The latest dialog is the invite dialog that the add button has just opened.
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) invite.findViewById(R.id.edit_invitation_code)).setText(code);
        invite.findViewById(R.id.btn_verify).performClick();
        // The invite dialog is an AlertDialog too, so the wait excludes it by identity and also
        // requires the answer to be showing with a message view.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != invite
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message((AlertDialog) ShadowDialog.getLatestDialog()) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // Returns null when the dialog has no message view, so the wait keeps polling.
        return view == null ? null : view.getText().toString();
    }
}
