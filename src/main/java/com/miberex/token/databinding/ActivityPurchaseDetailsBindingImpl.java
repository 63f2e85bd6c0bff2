/*
 * Binds a purchase details screen to a PurchaseDetailsActivityViewModel by pushing its nine
 * observable fields into the layout's views. setModel and invalidateAll set bits in mDirtyFlags
 * and request a rebind. Changes to individual observables arrive through onFieldChange, which sets
 * one bit per field. executeBindings then takes and clears those bits, reads only the model fields
 * whose bits are set, re-registers listeners on them, and writes the derived texts, drawables and
 * visibilities to the views. Bits 0x1 to 0x100 stand for the nine observables, 0x200 for the model
 * variable and 0x400 for a full refresh, and every method that reads or writes mDirtyFlags holds
 * the lock on this object.
 */
package com.miberex.token.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.miberex.token.R;
import com.miberex.token.viewmodels.PurchaseDetailsActivityViewModel;

/**
 * Only the root and the scroll view are fields of this class; every other view it writes to is a
 * field handed up to ActivityPurchaseDetailsBinding through the constructor.
 */
public class ActivityPurchaseDetailsBindingImpl extends ActivityPurchaseDetailsBinding  {

    /**
     * This layout has no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have an id but no binding expression. They take slots 16 to 22, after slots
        // 0 to 15, so mapBindings can still place them in the bindings array for the parent's
        // fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_payment, 16);
        sViewsWithIds.put(R.id.currency_holder, 17);
        sViewsWithIds.put(R.id.layout_payment_data, 18);
        sViewsWithIds.put(R.id.text_payment_title, 19);
        sViewsWithIds.put(R.id.divider_payment, 20);
        sViewsWithIds.put(R.id.text_merchant_title, 21);
        sViewsWithIds.put(R.id.divider_merchant, 22);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.ScrollView scrollView;

    /**
     * Maps the inflated tree into a 23-entry array, one slot for each index 0 to 22 used below,
     * and then hands the array to the private constructor.
     */
    public ActivityPurchaseDetailsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityPurchaseDetailsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of observable slots, matching local field ids 0 to 8 used by
        // updateRegistration and onFieldChange. Each array entry is cast to the view type the
        // parent constructor expects, in the parent's parameter order; a layout whose view at a
        // slot has another type would throw ClassCastException here.
        super(bindingComponent, root, 9
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (android.support.constraint.ConstraintLayout) bindings[16]
            , (android.support.constraint.ConstraintLayout) bindings[18]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.webkit.WebView) bindings[1]
            );
        // Once the bound views are held in fields, their tags are reset to null.
        this.buttonCancel.setTag(null);
        this.buttonOk.setTag(null);
        this.dividerReference.setTag(null);
        this.imgResult.setTag(null);
        // Slots 0 and 2 hold the two views kept only by this class.
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[2];
        this.scrollView.setTag(null);
        this.paymentResult.setTag(null);
        this.textFailHint.setTag(null);
        this.textMerchantValue.setTag(null);
        this.textPaymentDate.setTag(null);
        this.textPaymentValue.setTag(null);
        this.textReferenceTitle.setTag(null);
        this.textReferenceValue.setTag(null);
        this.topBackground.setTag(null);
        this.totalSum.setTag(null);
        this.viewWeb.setTag(null);
        // Registers this binding on the root view before the first rebind is requested.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with the single full-refresh bit and
        // schedules the first pass, so every view gets a value even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x400 is in every section mask of executeBindings,
                // so this one bit already forces all nine fields to be re-read and every view
                // rewritten, and any pending field bits would add nothing.
                mDirtyFlags = 0x400L;
        }
        // Schedules executeBindings instead of running it on this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including field bits that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable this layout accepts, the same id setModel passes to
        // notifyPropertyChanged. Any other id leaves the binding unchanged and returns false; an
        // object that is not the view model under id 1 fails the cast.
        if (1 == variableId) {
            setModel((PurchaseDetailsActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable PurchaseDetailsActivityViewModel Model) {
        // The reference is stored before the bit is set. Because executeBindings copies mModel
        // once per pass, a null model just leaves every field at its default.
        this.mModel = Model;
        synchronized(this) {
            // 0x200 is in every section mask, so a new model re-reads all nine observables and
            // moves each registration from the old model's objects to the new one's.
            mDirtyFlags |= 0x200L;
        }
        // Tells listeners on this binding that the model variable itself changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings, and the
        // switch maps it back to the typed handler: slot 0 is paymentDate, and so on through slot
        // 8, gatewayUrl.
        switch (localFieldId) {
            case 0 :
                return onChangeModelPaymentDate((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelShowReferenceId((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeModelMerchantId((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeModelReferenceId((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeModelPaymentId((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeModelIsPaymentSuccessful((android.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeModelShowResults((android.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeModelPaymentAmount((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeModelGatewayUrl((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown slot reports no change, so the caller has nothing to rebind.
        return false;
    }
    private boolean onChangeModelPaymentDate(android.databinding.ObservableField<java.lang.String> ModelPaymentDate, int fieldId) {
        // fieldId 0 is how ObservableField and ObservableBoolean signal that the whole value
        // changed. Only then is the bit set and true returned; a notification for any other field
        // id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * This and the handlers below follow the same pattern, with slot n setting bit 1 << n. For
     * example, slot 5, isPaymentSuccessful, sets 0x20, and slot 8, gatewayUrl, sets 0x100.
     */
    private boolean onChangeModelShowReferenceId(android.databinding.ObservableBoolean ModelShowReferenceId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelMerchantId(android.databinding.ObservableField<java.lang.String> ModelMerchantId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelReferenceId(android.databinding.ObservableField<java.lang.String> ModelReferenceId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPaymentId(android.databinding.ObservableField<java.lang.String> ModelPaymentId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelIsPaymentSuccessful(android.databinding.ObservableBoolean ModelIsPaymentSuccessful, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelShowResults(android.databinding.ObservableBoolean ModelShowResults, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPaymentAmount(android.databinding.ObservableField<java.lang.String> ModelPaymentAmount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelGatewayUrl(android.databinding.ObservableField<java.lang.String> ModelGatewayUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock makes this pass own them. A change that
        // arrives while views are being written sets a fresh bit and leads to another pass rather
        // than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their defaults when the model or an observable is null. With no model,
        // the texts are null, the reference rows are GONE, the failure state is shown, the scroll
        // view is GONE and the web view is VISIBLE.
        android.databinding.ObservableField<java.lang.String> modelPaymentDate = null;
        java.lang.String modelPaymentDateGet = null;
        android.databinding.ObservableBoolean modelShowReferenceId = null;
        boolean modelShowReferenceIdGet = false;
        int modelShowReferenceIdViewVISIBLEViewGONE = 0;
        android.databinding.ObservableField<java.lang.String> modelMerchantId = null;
        java.lang.String modelMerchantIdGet = null;
        android.databinding.ObservableField<java.lang.String> modelReferenceId = null;
        java.lang.String modelReferenceIdGet = null;
        android.databinding.ObservableField<java.lang.String> modelPaymentId = null;
        java.lang.String modelPaymentIdGet = null;
        android.databinding.ObservableBoolean modelIsPaymentSuccessful = null;
        boolean modelIsPaymentSuccessfulGet = false;
        android.graphics.drawable.Drawable modelIsPaymentSuccessfulTopBackgroundAndroidDrawablePurchaseSuccessGradientTopBackgroundAndroidDrawablePurchaseFailGradient = null;
        java.lang.String modelIsPaymentSuccessfulPaymentResultAndroidStringPaymentSuccessPaymentResultAndroidStringPaymentFail = null;
        // mModel is read once, so every section of this pass sees the same model even if setModel
        // runs during the pass.
        PurchaseDetailsActivityViewModel model = mModel;
        android.graphics.drawable.Drawable modelIsPaymentSuccessfulImgResultAndroidDrawableIcPaymentSuccessImgResultAndroidDrawableIcPaymentFail = null;
        int modelIsPaymentSuccessfulViewGONEViewVISIBLE = 0;
        java.lang.String modelIsPaymentSuccessfulButtonOkAndroidStringButtonDoneButtonOkAndroidStringButtonTryAgain = null;
        android.databinding.ObservableBoolean modelShowResults = null;
        boolean modelShowResultsGet = false;
        int modelShowResultsViewVISIBLEViewGONE = 0;
        int modelShowResultsViewGONEViewVISIBLE = 0;
        android.databinding.ObservableField<java.lang.String> modelPaymentAmount = null;
        java.lang.String modelPaymentAmountGet = null;
        android.databinding.ObservableField<java.lang.String> modelGatewayUrl = null;
        java.lang.String modelGatewayUrlGet = null;

        // 0x7ff covers bits 0x1 through 0x400, and if none is set nothing is read. For example,
        // dirtyFlags 0x20 enters here, and then only the 0x620 section matches, since 0x20 & 0x601
        // and the other masks give 0.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each section mask is its field bit plus 0x600, the model and full-refresh bits.
            // 0x601 selects paymentDate.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (model != null) {
                        // read model.paymentDate
                        modelPaymentDate = model.paymentDate;
                    }
                    // The registration is refreshed on every read, so slot 0 follows whichever
                    // observable the current model holds rather than one from an earlier model.
                    updateRegistration(0, modelPaymentDate);


                    // get() is called only when the observable exists; otherwise the date text
                    // stays null.
                    if (modelPaymentDate != null) {
                        // read model.paymentDate.get()
                        modelPaymentDateGet = modelPaymentDate.get();
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (model != null) {
                        // read model.showReferenceId
                        modelShowReferenceId = model.showReferenceId;
                    }
                    updateRegistration(1, modelShowReferenceId);


                    if (modelShowReferenceId != null) {
                        // read model.showReferenceId.get()
                        modelShowReferenceIdGet = modelShowReferenceId.get();
                    }
                // Records in the local copy which branch of the ternary below was taken: 0x40000
                // for true and 0x20000 for false. These bits stay in the local copy and are not
                // written back to mDirtyFlags.
                if((dirtyFlags & 0x602L) != 0) {
                    if(modelShowReferenceIdGet) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                    // read model.showReferenceId.get() ? View.VISIBLE : View.GONE
                    modelShowReferenceIdViewVISIBLEViewGONE = ((modelShowReferenceIdGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // merchantId uses slot 2 and bit 0x4.
            if ((dirtyFlags & 0x604L) != 0) {

                    if (model != null) {
                        // read model.merchantId
                        modelMerchantId = model.merchantId;
                    }
                    updateRegistration(2, modelMerchantId);


                    if (modelMerchantId != null) {
                        // read model.merchantId.get()
                        modelMerchantIdGet = modelMerchantId.get();
                    }
            }
            // referenceId uses slot 3 and bit 0x8.
            if ((dirtyFlags & 0x608L) != 0) {

                    if (model != null) {
                        // read model.referenceId
                        modelReferenceId = model.referenceId;
                    }
                    updateRegistration(3, modelReferenceId);


                    if (modelReferenceId != null) {
                        // read model.referenceId.get()
                        modelReferenceIdGet = modelReferenceId.get();
                    }
            }
            // paymentId uses slot 4 and bit 0x10.
            if ((dirtyFlags & 0x610L) != 0) {

                    if (model != null) {
                        // read model.paymentId
                        modelPaymentId = model.paymentId;
                    }
                    updateRegistration(4, modelPaymentId);


                    if (modelPaymentId != null) {
                        // read model.paymentId.get()
                        modelPaymentIdGet = modelPaymentId.get();
                    }
            }
            // isPaymentSuccessful alone feeds five outputs: the failure visibility, the result
            // text, the top background, the result icon and the OK button text.
            if ((dirtyFlags & 0x620L) != 0) {

                    if (model != null) {
                        // read model.isPaymentSuccessful
                        modelIsPaymentSuccessful = model.isPaymentSuccessful;
                    }
                    updateRegistration(5, modelIsPaymentSuccessful);


                    if (modelIsPaymentSuccessful != null) {
                        // read model.isPaymentSuccessful.get()
                        modelIsPaymentSuccessfulGet = modelIsPaymentSuccessful.get();
                    }
                // Sets one branch bit for each of the five ternaries below, one set of five for
                // true and a different set for false. Strings are fetched through each target
                // view's own resources and drawables through getDrawableFromResource on that view.
                if((dirtyFlags & 0x620L) != 0) {
                    if(modelIsPaymentSuccessfulGet) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x80000L;
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x800000L;
                    }
                }
                    // read model.isPaymentSuccessful.get() ? View.GONE : View.VISIBLE
                    modelIsPaymentSuccessfulViewGONEViewVISIBLE = ((modelIsPaymentSuccessfulGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read model.isPaymentSuccessful.get() ? @string/payment_success : @string/payment_fail
                    modelIsPaymentSuccessfulPaymentResultAndroidStringPaymentSuccessPaymentResultAndroidStringPaymentFail = ((modelIsPaymentSuccessfulGet) ? (paymentResult.getResources().getString(R.string.payment_success)) : (paymentResult.getResources().getString(R.string.payment_fail)));
                    // read model.isPaymentSuccessful.get() ? @drawable/purchase_success_gradient : @drawable/purchase_fail_gradient
                    modelIsPaymentSuccessfulTopBackgroundAndroidDrawablePurchaseSuccessGradientTopBackgroundAndroidDrawablePurchaseFailGradient = ((modelIsPaymentSuccessfulGet) ? (getDrawableFromResource(topBackground, R.drawable.purchase_success_gradient)) : (getDrawableFromResource(topBackground, R.drawable.purchase_fail_gradient)));
                    // read model.isPaymentSuccessful.get() ? @drawable/ic_payment_success : @drawable/ic_payment_fail
                    modelIsPaymentSuccessfulImgResultAndroidDrawableIcPaymentSuccessImgResultAndroidDrawableIcPaymentFail = ((modelIsPaymentSuccessfulGet) ? (getDrawableFromResource(imgResult, R.drawable.ic_payment_success)) : (getDrawableFromResource(imgResult, R.drawable.ic_payment_fail)));
                    // read model.isPaymentSuccessful.get() ? @string/button_done : @string/button_try_again
                    modelIsPaymentSuccessfulButtonOkAndroidStringButtonDoneButtonOkAndroidStringButtonTryAgain = ((modelIsPaymentSuccessfulGet) ? (buttonOk.getResources().getString(R.string.button_done)) : (buttonOk.getResources().getString(R.string.button_try_again)));
            }
            // The two results below are opposite visibilities, so the scroll view and the web view
            // are never VISIBLE together.
            if ((dirtyFlags & 0x640L) != 0) {

                    if (model != null) {
                        // read model.showResults
                        modelShowResults = model.showResults;
                    }
                    updateRegistration(6, modelShowResults);


                    if (modelShowResults != null) {
                        // read model.showResults.get()
                        modelShowResultsGet = modelShowResults.get();
                    }
                if((dirtyFlags & 0x640L) != 0) {
                    if(modelShowResultsGet) {
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x2000000L;
                    }
                }
                    // read model.showResults.get() ? View.VISIBLE : View.GONE
                    modelShowResultsViewVISIBLEViewGONE = ((modelShowResultsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read model.showResults.get() ? View.GONE : View.VISIBLE
                    modelShowResultsViewGONEViewVISIBLE = ((modelShowResultsGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // paymentAmount uses slot 7 and bit 0x80, and its text goes to totalSum.
            if ((dirtyFlags & 0x680L) != 0) {

                    if (model != null) {
                        // read model.paymentAmount
                        modelPaymentAmount = model.paymentAmount;
                    }
                    updateRegistration(7, modelPaymentAmount);


                    if (modelPaymentAmount != null) {
                        // read model.paymentAmount.get()
                        modelPaymentAmountGet = modelPaymentAmount.get();
                    }
            }
            // gatewayUrl uses slot 8 and bit 0x100, and its text goes to the web view.
            if ((dirtyFlags & 0x700L) != 0) {

                    if (model != null) {
                        // read model.gatewayUrl
                        modelGatewayUrl = model.gatewayUrl;
                    }
                    updateRegistration(8, modelGatewayUrl);


                    if (modelGatewayUrl != null) {
                        // read model.gatewayUrl.get()
                        modelGatewayUrlGet = modelGatewayUrl.get();
                    }
            }
        }
        if ((dirtyFlags & 0x620L) != 0) {

            // The cancel button and fail hint use a value that is GONE when the payment succeeded
            // and VISIBLE otherwise. They appear only on failure.
            this.buttonCancel.setVisibility(modelIsPaymentSuccessfulViewGONEViewVISIBLE);
            // For example, with isPaymentSuccessful false the button gets button_try_again, the
            // icon ic_payment_fail, the result text payment_fail and the top background
            // purchase_fail_gradient. With true, they get button_done, ic_payment_success,
            // payment_success and purchase_success_gradient.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.buttonOk, modelIsPaymentSuccessfulButtonOkAndroidStringButtonDoneButtonOkAndroidStringButtonTryAgain);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgResult, modelIsPaymentSuccessfulImgResultAndroidDrawableIcPaymentSuccessImgResultAndroidDrawableIcPaymentFail);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.paymentResult, modelIsPaymentSuccessfulPaymentResultAndroidStringPaymentSuccessPaymentResultAndroidStringPaymentFail);
            this.textFailHint.setVisibility(modelIsPaymentSuccessfulViewGONEViewVISIBLE);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.topBackground, modelIsPaymentSuccessfulTopBackgroundAndroidDrawablePurchaseSuccessGradientTopBackgroundAndroidDrawablePurchaseFailGradient);
        }
        // The reference divider, title and value share one visibility, so they appear or disappear
        // together.
        if ((dirtyFlags & 0x602L) != 0) {

            this.dividerReference.setVisibility(modelShowReferenceIdViewVISIBLEViewGONE);
            this.textReferenceTitle.setVisibility(modelShowReferenceIdViewVISIBLEViewGONE);
            this.textReferenceValue.setVisibility(modelShowReferenceIdViewVISIBLEViewGONE);
        }
        // showResults true shows the scroll view and hides the web view; false does the reverse.
        if ((dirtyFlags & 0x640L) != 0) {

            this.scrollView.setVisibility(modelShowResultsViewVISIBLEViewGONE);
            this.viewWeb.setVisibility(modelShowResultsViewGONEViewVISIBLE);
        }
        // Views are written only when their own section's bits are set, so a single change to
        // merchantId leaves every other view untouched.
        if ((dirtyFlags & 0x604L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textMerchantValue, modelMerchantIdGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textPaymentDate, modelPaymentDateGet);
        }
        // textPaymentValue shows the paymentId string, while the amount goes to totalSum below.
        if ((dirtyFlags & 0x610L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textPaymentValue, modelPaymentIdGet);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textReferenceValue, modelReferenceIdGet);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.totalSum, modelPaymentAmountGet);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            // The URL is handed to PurchaseDetailsActivity.setUrl along with the web view. It
            // receives null when there is no model or when gatewayUrl holds no value.
            com.miberex.token.activities.PurchaseDetailsActivity.setUrl(this.viewWeb, modelGatewayUrlGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
