/*
 * Screen for buying credits. A list lets the user pick an amount, preset or typed, and a provider.
 * Each change asks the server for the total and commission, then shows the total and the service
 * fee. The purchase button requests the same calculation and then opens PurchaseDetailsActivity
 * with the total, commission and provider; if that screen reports RESULT_CODE_LEAVE, this one
 * finishes too. Every server call goes through calculateCommission, which shows a progress dialog,
 * posts a request to the app's Volley queue, and runs a callback on success.
 */
package com.miberex.token.activities;

import android.app.ProgressDialog;
import android.arch.core.util.Function;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.volley.Response;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.adapters.PurchaseCreditsAdapter;
import com.miberex.token.util.FormatUtils;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.CalculateTotalRequest;
import com.miberex.token.volley.response.CalculateTotalResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_purchase)
public class PurchaseActivity extends BaseActivity implements PurchaseCreditsAdapter.Listener {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    @ViewById(R.id.total_sum)
    TextView totalSumView;

    PurchaseCreditsAdapter adapter;

    @AfterViews
    protected void initViews() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);

        // The activity serves as both context and listener, so selection and edit events from the
        // list arrive in the Listener methods below.
        adapter = new PurchaseCreditsAdapter(this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Zero change duration makes item updates, such as the service fee, redraw at once instead
        // of animating.
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    /**
     * The request code must match the one passed to startActivityForResult in onPurchaseClicked.
     */
    @OnActivityResult(PurchaseDetailsActivity.REQUEST_CODE_PAYMENT)
    void onPaymentResult(int resultCode) {
        // result code reported by the payment details screen on success
        if (resultCode == PurchaseDetailsActivity.RESULT_CODE_LEAVE)
            finish();
    }

    @Click(R.id.button_purchase)
    void onPurchaseClicked() {
        // The amount string is passed as typed; calculateCommission runs it through parseAmount,
        // so empty or invalid text is sent as 0.
        String selectedAmount = adapter.getSelectedAmountModel().getAmount();
        final int selectedProvider = adapter.getSelectedProviderModel().getProvider();
        calculateCommission(selectedAmount, selectedProvider, new Function<CalculateTotalResponse, Void>() {
            @Override
            public Void apply(CalculateTotalResponse response) {
                // The server's total and commission, not the displayed values, go to the details
                // screen.
                startActivityForResult(PurchaseDetailsActivity.getIntent(PurchaseActivity.this,
                        response.getTotal(), response.getCommission(), selectedProvider), PurchaseDetailsActivity.REQUEST_CODE_PAYMENT);
                return null;
            }
        });
    }

    @Override
    public void onAmountSelected(PurchaseCreditsAdapter.AmountPurchaseModel model) {
        // show/hide keyboard for specific amount
        if (model.isSpecificAmount()) {
            KeyboardUtils.showSoftKeyboard(PurchaseActivity.this);
            scrollToTheEnd();
        } else {
            KeyboardUtils.hideSoftKeyboard(PurchaseActivity.this);
        }

        // set total amount
        double amount = parseAmount(model.getAmount());
        // The sum view shows the selected amount right away and is replaced by the server's total
        // when it arrives.
        setAmount(amount);

        // calculate commission
        if (amount != 0)
            calculateTotal();
    }

    @Override
    public void onProviderSelected(PurchaseCreditsAdapter.ProviderPurchaseModel model) {
        // calculate commission
        calculateTotal();
    }

    @Override
    public void onSpecificAmountChanged(@NonNull PurchaseCreditsAdapter.AmountPurchaseModel model) {
        // Only the shown sum follows the typing; no total is requested here, so the service fee is
        // not updated.
        if (model.isSelected())
            parseAndSetAmount(model.getAmount());
    }

    @Override
    public void onSpecificAmountEditClicked() {
        scrollToTheEnd();
    }

    private void calculateTotal() {
        final PurchaseCreditsAdapter.AmountPurchaseModel amountModel = adapter.getSelectedAmountModel();
        final PurchaseCreditsAdapter.ProviderPurchaseModel providerModel = adapter.getSelectedProviderModel();
        // Nothing is requested until both an amount and a provider are selected.
        if (null != amountModel && null != providerModel) {
            calculateCommission(amountModel.getAmount(), providerModel.getProvider(), new Function<CalculateTotalResponse, Void>() {
                @Override
                public Void apply(CalculateTotalResponse input) {
                    // The sum view now shows the server's total, which includes the commission.
                    setAmount(input.getTotal());
                    setServiceFee(input.getTotal(), input.getCommission());
                    return null;
                }
            });
        }
    }

    private void calculateCommission(String amount, int provider, final Function<CalculateTotalResponse, Void> callback) {
        // The dialog is handed to the error listener so a failed request can close it; on success,
        // dismissProgress is called instead.
        final ProgressDialog progress = showProgressDialog();
        App.getQueue().add(new RestRequest<>(API.POST_CALCULATE_TOTAL,
                        new CalculateTotalRequest(parseAmount(amount), provider),
                        new Response.Listener<CalculateTotalResponse>() {
                            @Override
                            public void onResponse(CalculateTotalResponse response) {
                                PurchaseActivity.this.dismissProgress();
                                if (null != callback)
                                    callback.apply(response);
                            }
                        }, new CommonErrorListener(PurchaseActivity.this).with(progress),
                        CalculateTotalResponse.class));
    }

    private void parseAndSetAmount(@NonNull String amountStr) {
        setAmount(parseAmount(amountStr));
    }

    private double parseAmount(@NonNull String amountStr) {
        // Empty text skips parsing, and an exception from invalid text is swallowed; both return
        // 0.
        double amount = 0;
        try {
            if (0 != amountStr.length())
                amount = Double.parseDouble(amountStr);
        } catch (Exception ignored) {
        }
        return amount;
    }

    private void setAmount(double amount) {
        totalSumView.setText(FormatUtils.formatDoubleToTheThirdValue(amount));
    }

    private void setServiceFee(double total, int commission) {
        // The total is taken as the base plus a commission percent, so fee = total - total / (1 +
        // c/100). For example, total 110 with commission 10 gives 110 - 100 = 10.
        double fee = total - total / (1.0 + commission / 100.0);
        String serviceFee = FormatUtils.formatDoubleToTheThirdValue(fee);
        adapter.updateServiceFee(serviceFee);
    }

    private void scrollToTheEnd() {
        // The Handler is bound to the calling thread's looper and runs the scroll 150 ms later
        // rather than at once; the target is the list's last item.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }, 150);
    }

}
