/*
 * Drives the transaction list screen under Robolectric. Each test signs in, opens the list from
 * Home and waits for the first page, then asserts on the RecyclerView's rows. One test narrows the
 * rows with a range from the pick-date screen and checks that a save and restore of instance state
 * keeps that range. Another scrolls to the end to bring in the second page, and a third rebinds
 * the first row with different data. The helpers that read titles or set dialog dates idle the
 * main looper so pending binds and clicks finish first.
 */
package com.miberex.token.lists;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.activities.PickDateActivity_;
import com.miberex.token.activities.TransactionListActivity_;
import com.miberex.token.adapters.TransactionAdapter;
import com.miberex.token.volley.model.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: Home -> transactions (GET /me/transactions, paged, from/to in seconds) and the picked range. */
public class TransactionsTest extends AppTestBase {

    @Test
    public void defaultRangeThenPickedRange() {
        // The first page holds 15 rows; the scrolling test expects 16 once the second page
        // arrives, so one more row lies in the default range.
        TransactionListActivity_ screen = openTransactions();
        RecyclerView list = screen.findViewById(R.id.transaction_list);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("City Mall Gate", title(list, 0));

        shadowOf(screen).clickMenuItem(R.id.pick_date);
        // The same Intent is handed to receiveResult below, which matches the pick screen's result
        // to the request that started it.
        Intent request = nextStarted();
        PickDateActivity_ pick = launch(request);
        // The range runs from twelve days before today to five days before today.
        pickDay(pick, R.id.from, -12);
        pickDay(pick, R.id.to, -5);
        shadowOf(pick).clickMenuItem(R.id.search);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Robolectric does not carry the finished pick screen's result back by itself;
        // receiveResult feeds its code and Intent into the list screen.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        waitFor("the picked range", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Airport Long Stay", title(list, 0));
        // After the reload the list still has exactly one item decoration, so loading new rows
        // must not add another.
        assertEquals(1, list.getItemDecorationCount());

        // Rotated: the new screen keeps the picked range.
        Bundle state = new Bundle();
        // The saved state goes to a freshly built screen through setup(state), as after a
        // rotation.
        screen.onSaveInstanceState(state);
        RecyclerView again = Robolectric.buildActivity(TransactionListActivity_.class).setup(state).get().findViewById(R.id.transaction_list);
        // The adapter is checked for null first because the new screen may not have set it yet;
        // the count of 1 shows the picked range was restored rather than the default 15 rows.
        waitFor("the list again", () -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0);
        assertEquals(1, again.getAdapter().getItemCount());
    }

    @Test
    public void scrollingLoadsSecondPage() {
        RecyclerView list = openTransactions().findViewById(R.id.transaction_list);
        // Scrolling far past the end leaves the list at its last row, which is what asks for the
        // next page.
        list.scrollBy(0, 100000);
        // 16 of user 1's 17 rows lie in the default range (the last month up to next week).
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void reboundRowShowsItsOwnReceiverAndCommission() {
        // setItems swaps the data under a row that was already bound, so any view left showing
        // from the old binding would fail the asserts below.
        RecyclerView list = openTransactions().findViewById(R.id.transaction_list);
        // The first row held "City Mall Gate" with no commission; the reloaded one names no
        // receiver and has a commission.
        ((TransactionAdapter) list.getAdapter()).setItems(Collections.singletonList(App.getGson().fromJson(
                "{id:'9',deviceName:'Pixel 7',startedAt:1500000000,endedAt:1500003600,amountPaid:'1.250',commission:'0.025'}",
                Transaction.class)));
        // With no receiver name in the data, the title falls back to the parking string resource.
        assertEquals(App.getApp().getString(R.string.parking), title(list, 0));
        TextView commission = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cost_commission);
        assertEquals(View.VISIBLE, commission.getVisibility());
        assertEquals("0.025", commission.getText().toString());
    }

    /**
     * Signs in first so that Home opens for a logged-in user, then follows the Home button to the
     * list screen.
     */
    private static TransactionListActivity_ openTransactions() {
        signIn();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.transactions).performClick();
        TransactionListActivity_ screen = launch(nextStarted());
        RecyclerView list = screen.findViewById(R.id.transaction_list);
        // The adapter may still be null until the first response is handled, hence the check
        // before reading the count.
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** Clicks the from/to field and sets the day that lies the given days from today. */
    private static void pickDay(Activity pick, int field, int days) {
        pick.findViewById(field).performClick();
        // The cast assumes that clicking the from or to field opened a DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year bounds, so minus 12 on the 5th of a month lands
        // in the previous month.
        day.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen's listener; the idle lets anything it
        // posted run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String title(RecyclerView list, int position) {
        // Idling first lets pending layout bind the holder; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }
}
