/*
 * Holds observable state for a payment details screen: a gateway URL, flags for showing results,
 * for payment success and for a details request in progress, and text fields for date, amount,
 * reference, payment and merchant ids. The two getters return the current success and in-progress
 * flags as plain booleans.
 */
package com.miberex.token.viewmodels;

import android.arch.lifecycle.ViewModel;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

public class PurchaseDetailsActivityViewModel extends ViewModel {
    public ObservableField<String> gatewayUrl = new ObservableField<>();
    public ObservableBoolean showResults = new ObservableBoolean();
    public ObservableBoolean isPaymentSuccessful = new ObservableBoolean();
    public ObservableBoolean paymentDetailsRequestInProgress = new ObservableBoolean();
    public ObservableField<String> paymentDate = new ObservableField<>();
    public ObservableField<String> paymentAmount = new ObservableField<>();
    public ObservableField<String> referenceId = new ObservableField<>();
    /**
     * Starts true, while every other flag here starts false.
     */
    public ObservableBoolean showReferenceId = new ObservableBoolean(true);
    public ObservableField<String> paymentId = new ObservableField<String>();
    public ObservableField<String> merchantId = new ObservableField<String>();


    /**
     * Reads isPaymentSuccessful at call time, so it reflects the latest value set on the
     * observable.
     */
    public boolean isPaymentOk()
    {
        return isPaymentSuccessful.get();
    }

    public boolean isPaymentDetailsRequested() {
        return paymentDetailsRequestInProgress.get();
    }
}
