/*
 * Runs a payment through a web gateway inside a WebView and then shows the payment's outcome.
 * onCreate binds the layout, attaches the view model, sets up the WebView client and then either
 * reuses a stored gateway URL or posts amount, commission and provider to obtain one. The URL is
 * kept in viewModel.gatewayUrl, and setUrl is the binding adapter that loads a non-empty app:url
 * value into a WebView. When the WebView reaches a URL that begins with the payment callback
 * template, its last path segment is used as the payment id to fetch payment info, which fills the
 * result fields. The OK and Cancel buttons finish with RESULT_CODE_LEAVE or RESULT_CODE_STAY for
 * the caller to act on.
 */
package com.miberex.token.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.databinding.ActivityPurchaseDetailsBinding;
import com.miberex.token.util.FormatUtils;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.viewmodels.PurchaseDetailsActivityViewModel;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.Payment;
import com.miberex.token.volley.request.PaymentUrlRequest;
import com.miberex.token.volley.response.PaymentInfoResponse;
import com.miberex.token.volley.response.PaymentUrlResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseDetailsActivity extends BaseActivity {

    /**
     * The caller matches this code in onActivityResult, then reads LEAVE or STAY from the result
     * code.
     */
    public static final int REQUEST_CODE_PAYMENT = 1111;
    public static final int RESULT_CODE_LEAVE = 8888;
    public static final int RESULT_CODE_STAY = 8889;

    private ActivityPurchaseDetailsBinding binding;
    private PurchaseDetailsActivityViewModel viewModel;
    /**
     * Prints the full English month, the day without padding, the year, 24-hour time and the zone
     * offset in parentheses, such as "(GMT +0300)". Locale.US keeps the month name in English
     * whatever the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d yyyy HH:mm '(GMT 'Z')'", Locale.US);

    private static String KEY_AMOUNT = "purchase.amount";
    private static String KEY_COMMISSION = "purchase.commission";
    private static String KEY_PROVIDER = "purchase.provider";

    /**
     * This static overload builds the launch intent. The no-argument getIntent() called in
     * parseBundleAndRequestGateway is the Activity's own method, which returns it.
     */
    public static Intent getIntent(@NonNull Context context, double amount, int commission, int nfcProvider) {
        Intent intent = new Intent(context, PurchaseDetailsActivity.class);
        intent.putExtra(KEY_AMOUNT, amount);
        intent.putExtra(KEY_COMMISSION, commission);
        intent.putExtra(KEY_PROVIDER, nfcProvider);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        // The order matters. createViewModel needs the binding to call setModel, initViews needs
        // both binding.viewWeb and viewModel for its callbacks, and the gateway request comes last
        // so the WebView client is in place before any URL loads.
        super.onCreate(state);
        bindView();
        createViewModel();
        initViews();
        parseBundleAndRequestGateway(state);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBackAction() {
        // Halts any page still loading in the WebView before the base back handling runs.
        stopLoading();
        super.onBackAction();
    }

    private void bindView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchase_details);
    }

    private void createViewModel() {
        viewModel = ViewModelProviders.of(this).get(PurchaseDetailsActivityViewModel.class);
        binding.setModel(viewModel);
    }

    private void stopLoading() {
        binding.viewWeb.stopLoading();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar);
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);

        setSupportActionBar(toolbar);

        // Callback detection is a plain prefix match on this filled-in template, so any URL that
        // starts with it counts as a callback.
        final String paymentCallbackTemplate = getString(R.string.payment_redirect_url_template,
                "app-host.example");
        binding.viewWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // On the first callback URL, the details request starts and false is returned,
                // which lets the WebView go on loading that URL itself. Every other URL, including
                // later callback URLs once details are requested, is loaded explicitly and true is
                // returned.
                if (!viewModel.isPaymentDetailsRequested() && url.startsWith(paymentCallbackTemplate)) {
                    String paymentId = request.getUrl().getLastPathSegment();
                    requestPaymentDetails(paymentId);
                } else {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The same callback check also runs when a page finishes. Otherwise, while details
                // are not yet requested, a finished page closes the base activity's
                // progressDialog, which the gateway request showed.
                if (!viewModel.isPaymentDetailsRequested() && url.startsWith(paymentCallbackTemplate)) {
                    String paymentId = Uri.parse(url).getLastPathSegment();
                    requestPaymentDetails(paymentId);
                } else if (!viewModel.isPaymentDetailsRequested() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        WebSettings settings = binding.viewWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void parseBundleAndRequestGateway(@Nullable Bundle state) {
        Intent data = getIntent();
        double amount = data.getDoubleExtra(KEY_AMOUNT, 0);
        int commission = data.getIntExtra(KEY_COMMISSION, 0);
        int provider = data.getIntExtra(KEY_PROVIDER, -1);
        // After recreation, the view model obtained through ViewModelProviders can still hold the
        // URL, so it is reused instead of posting a new gateway request. On a fresh start with
        // missing extras, the defaults 0, 0 and -1 are sent.
        if (state != null && !TextUtils.isEmpty(viewModel.gatewayUrl.get())) {
            loadGatewayUrl(viewModel.gatewayUrl.get());
        } else {
            requestPaymentGateway(amount, commission, provider);
        }
    }

    private void requestPaymentGateway(double amount, int commission, int provider) {
        final ProgressDialog pd = showProgressDialog();

        // Success only stores the URL and leaves the progress dialog open; onPageFinished closes
        // it. pd is handed to the error listener.
        App.getQueue().add(new RestRequest<>(API.POST_RECEIVE_PAYMENT_URL,
                new PaymentUrlRequest(amount, commission, provider),
                response -> loadGatewayUrl(response.getRedirectUrl()),
                new CommonErrorListener(this).with(pd),
                PaymentUrlResponse.class
        ));
    }

    private void loadGatewayUrl(String url) {
        viewModel.gatewayUrl.set(url);
    }

    private void requestPaymentDetails(@NonNull String paymentId) {
        // The flag is set before the request is queued, so it is already true while the request is
        // pending.
        viewModel.paymentDetailsRequestInProgress.set(true);
        final ProgressDialog pd = showProgressDialog();

        App.getQueue().add(new RestRequest<>(API.GET_PAYMENT_INFO.withParam(paymentId),
                response -> {
                    dismissProgress();
                    showPaymentDetails(response.getPayment());
                },
                new CommonErrorListener(this).with(pd),
                PaymentInfoResponse.class
        ));
    }

    private void showPaymentDetails(@NonNull Payment payment) {
        viewModel.showResults.set(true);
        // Only status 1 counts as successful; status 2, for example, sets false.
        viewModel.isPaymentSuccessful.set(payment.getStatus() == 1);
        viewModel.paymentAmount.set(FormatUtils.formatDoubleToTheThirdValue(payment.getTotal()));
        viewModel.referenceId.set(payment.getReferenceId());
        viewModel.paymentId.set(payment.getPaymentId());
        viewModel.merchantId.set(payment.getTrackId());
        // createdAt is read as seconds. For example, 1,600,000,000 becomes 1,600,000,000,000 ms,
        // and the 1000L literal makes the product a long even if the getter returns an int.
        viewModel.paymentDate.set(dateFormat.format(new Date(payment.getCreatedAt() * 1000L)));

        binding.buttonOk.setOnClickListener(view -> {
            // A payment that is OK returns LEAVE. Otherwise OK returns STAY, so the caller keeps
            // the purchase screen open.
            setResult(viewModel.isPaymentOk() ? RESULT_CODE_LEAVE : RESULT_CODE_STAY);
            finish();
        });
        // Cancel is wired only for a payment that is not OK, and it always returns LEAVE.
        if (!viewModel.isPaymentOk()) {
            binding.buttonCancel.setOnClickListener(view -> {
                setResult(RESULT_CODE_LEAVE);
                finish();
            });
        }

        int provider = payment.getProvider();
        // Provider values other than these two leave showReferenceId unchanged.
        switch (provider) {
            case Payment.PROVIDER_KNET:
                viewModel.showReferenceId.set(true);
                break;
            case Payment.PROVIDER_PAYPAL:
                viewModel.showReferenceId.set(false);
                break;
        }
    }

    @SuppressWarnings("unused")
    private void mockPayment(double amount, int commission, int provider) {
        Payment payment = new Payment();
        payment.setProvider(provider);
        payment.setCreatedAt(System.currentTimeMillis());
        payment.setPaymentId("123");
        payment.setReferenceId("456");
        payment.setStatus(2);
        payment.setTotal(amount);
        payment.setTrackId("789");
        payment.setTransactionId("0");
        Payment.Commission commissionObj = new Payment.Commission();
        commissionObj.setValue(payment.getTotal());
        commissionObj.setPercents(commission);
        payment.setCommission(commissionObj);
        showPaymentDetails(payment);
    }

    @BindingAdapter("app:url")
    public static void setUrl(WebView view, String url) {
        // TextUtils.isEmpty treats both null and "" as empty, so a cleared or unset URL loads
        // nothing.
        if (!TextUtils.isEmpty(url)) {
            view.loadUrl(url);
        }
    }
}
