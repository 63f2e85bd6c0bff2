/*
 * Tests the credit purchase screen and the payment that follows it. Before each test the user
 * signs in and PurchaseActivity opens as Home opens it. Rows of its RecyclerView are reached by
 * scrolling to a position, and the total is read from total_sum. The pay helper goes from the
 * purchase button to the details screen and drives its gateway WebView's client by hand until the
 * callback URL brings up the payment result. When success is wanted, markPaid edits the server's
 * stored payment first. Totals include the 2 % KNET fee, so 15 becomes 15.300.
 */
package com.miberex.token.purchase;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.PurchaseActivity;
import com.miberex.token.activities.PurchaseActivity_;
import com.miberex.token.activities.PurchaseDetailsActivity;
import com.miberex.token.adapters.PurchaseCreditsAdapter;
import com.miberex.token.databinding.ActivityPurchaseDetailsBinding;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying credit as Home opens it (PurchaseActivity_.intent) against the API stand-in (KNET: 2 %). */
public class PurchaseTest extends AppTestBase {
    /**
     * Set before each test; row and total read from it.
     */
    private PurchaseActivity purchase;

    @Before
    public void openPurchase() {
        signIn();
        purchase = launch(PurchaseActivity_.intent(App.getApp()).get());
    }

    @Test
    public void choosingAnAmountShowsTheTotal() {
        showTotal();
        // Row 4 is the fixed amount 20: 20 plus 2 % gives 20.400, and row 8 shows the fee of
        // 0.400.
        row(4).performClick();
        waitFor("total of 20", () -> total().equals("20.400"));
        waitFor("service fee", () -> ((TextView) row(8).findViewById(R.id.text_service_fee_amount)).getText().toString().equals("0.400"));

        row(5).performClick();
        EditText specific = row(5).findViewById(R.id.edit_specific_amount);
        // While typing, the total shows the bare amount, 7.000; after the IME done action the fee
        // is added, so 7 × 1.02 gives 7.140.
        specific.setText("7");
        assertEquals("7.000", total());
        specific.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("total of 7", () -> total().equals("7.140"));
    }

    @Test
    public void typingASpecificAmountTellsTheScreenOnce() {
        showTotal();
        // Each pick of a fixed amount rebinds the specific-amount row.
        for (int position : new int[]{5, 4, 5, 4, 5}) {
            row(position).performClick();
            idle();
        }
        EditText specific = row(5).findViewById(R.id.edit_specific_amount);
        int[] calls = {0};
        ((PurchaseCreditsAdapter) ((RecyclerView) purchase.findViewById(R.id.recycler_view)).getAdapter()).setListener(
                (PurchaseCreditsAdapter.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{PurchaseCreditsAdapter.Listener.class}, (proxy, method, args) -> {
                            calls[0] += method.getName().equals("onSpecificAmountChanged") ? 1 : 0;
                            return method.invoke(purchase, args);
                        }));
        specific.setText("7");
        assertEquals(1, calls[0]);
        assertEquals("7.000", total());
    }

    @Test
    public void unpaidPaymentShowsFailure() {
        ActivityPurchaseDetailsBinding details = pay(false);
        assertEquals(purchase.getString(R.string.payment_fail), details.paymentResult.getText().toString());
        assertEquals(View.VISIBLE, details.buttonCancel.getVisibility());
        assertEquals(View.GONE, details.viewWeb.getVisibility());
        // A failed payment leaves the balance at its starting 12.5.
        assertEquals(12.5, server.user("1").get("balance").getAsDouble(), 0);
    }

    @Test
    public void paidPaymentShowsSuccessAndCloses() {
        ActivityPurchaseDetailsBinding details = pay(true);
        assertEquals(purchase.getString(R.string.payment_success), details.paymentResult.getText().toString());
        assertEquals(View.GONE, details.buttonCancel.getVisibility());
        // The stored balance is 12.5 + 15 = 27.5 after markPaid.
        assertEquals(27.5, server.user("1").get("balance").getAsDouble(), 0);

        details.buttonOk.performClick();
        Activity screen = (Activity) details.getRoot().getContext();
        assertTrue(screen.isFinishing());
        assertEquals(PurchaseDetailsActivity.RESULT_CODE_LEAVE, shadowOf(screen).getResultCode());
        // The result is fed back by hand; RESULT_CODE_LEAVE must also finish the purchase screen.
        shadowOf(purchase).receiveResult(shadowOf(purchase).getNextStartedActivity(), PurchaseDetailsActivity.RESULT_CODE_LEAVE, null);
        assertTrue(purchase.isFinishing());
    }

    /**
     * Purchase -> details screen -> gateway page; the page leads back to the app's callback URL,
     * which the run hands to the page's client as a browser would. Only a test marks a payment
     * paid, as the gateway would after a good card.
     */
    private ActivityPurchaseDetailsBinding pay(boolean paid) {
        showTotal();
        purchase.findViewById(R.id.button_purchase).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the peeked Intent, which stays queued and is
        // launched next.
        waitFor("calculate-total", () -> (next[0] = shadowOf(purchase).peekNextStartedActivity()) != null);
        Activity screen = launch(next[0]);
        // findBinding on a view inside the layout returns the binding of the details screen.
        ActivityPurchaseDetailsBinding details = DataBindingUtil.findBinding(screen.findViewById(R.id.toolbar));
        String gateway = server.getUrl() + "/gateway/1";
        // The details screen loads the gateway page for payment 1 on the server.
        waitFor("gateway page", () -> gateway.equals(shadowOf(details.viewWeb).getLastLoadedUrl()));

        if (paid) {
            // Marked before the callback, so the payment the app asks for afterwards already reads
            // as paid.
            markPaid("1");
        }
        WebViewClient client = shadowOf(details.viewWeb).getWebViewClient();
        // The page-finished call is made by hand, since the shadow WebView does not call it by
        // itself.
        client.onPageFinished(details.viewWeb, gateway);
        // A link inside the gateway: the client loads it, so the page must not load it again.
        assertTrue(client.shouldOverrideUrlLoading(details.viewWeb, request(Uri.parse(gateway + "?card"))));
        assertEquals(gateway + "?card", shadowOf(details.viewWeb).getLastLoadedUrl());
        // The callback URL makes the screen load the payment details, which show the 15.300 total.
        client.shouldOverrideUrlLoading(details.viewWeb, request(Uri.parse(server.callbackUrl("1"))));
        waitFor("payment details", () -> details.totalSum.getText().toString().equals("15.300"));
        return details;
    }

    /** A page's navigation to the URL, as the browser hands it to the page's client. */
    private WebResourceRequest request(Uri url) {
        // Only getUrl is answered; every other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? url : null);
    }

    /** What the gateway would do after a good card: status 1, its ids, and the amount on the balance. */
    private static void markPaid(String paymentId) {
        // Locking the server object keeps the payment and balance edits together against other
        // code that synchronizes on it.
        synchronized (server) {
            JsonObject payment = server.payment(paymentId);
            payment.addProperty("status", 1);
            payment.addProperty("referenceId", "R" + paymentId);
            payment.addProperty("transactionId", "T" + paymentId);
            JsonObject user = server.storedUser(payment.get("userId").getAsString());
            // The paid amount is added to the stored balance, as the gateway would after a good
            // card.
            user.addProperty("balance", user.get("balance").getAsDouble() + payment.get("amount").getAsDouble());
        }
    }

    /** "15" and KNET start selected; the total is worked out once KNET's row comes into view. */
    private void showTotal() {
        // Scrolling to row 7 brings KNET's row into view, and only then is the total worked out.
        row(7);
        waitFor("total of 15", () -> total().equals("15.300"));
    }

    private String total() {
        return ((TextView) purchase.findViewById(R.id.total_sum)).getText().toString();
    }

    private View row(int position) {
        RecyclerView list = purchase.findViewById(R.id.recycler_view);
        // Scrolling and idling bind the holder; a row off screen would give a null holder.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
