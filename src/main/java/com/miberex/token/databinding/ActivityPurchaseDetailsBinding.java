/*
 * Holds typed references to the views of the activity_purchase_details layout plus a bindable view
 * model, and offers static factories that inflate or bind that layout through Android data
 * binding. The constructor receives each view and stores it in a final field. setModel is left to
 * a concrete subclass, while getModel returns the protected mModel field, which this class never
 * assigns itself. Each inflate and bind overload without a DataBindingComponent delegates to its
 * counterpart using DataBindingUtil.getDefaultComponent().
 */
package com.miberex.token.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.viewmodels.PurchaseDetailsActivityViewModel;

/**
 * Abstract because setModel has no body here; the static factories obtain the concrete instance
 * from DataBindingUtil or ViewDataBinding.bind.
 */
public abstract class ActivityPurchaseDetailsBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor, so these references stay fixed
   * for the life of the binding.
   */
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final TextView currencyHolder;

  @NonNull
  public final View dividerMerchant;

  @NonNull
  public final View dividerPayment;

  @NonNull
  public final View dividerReference;

  @NonNull
  public final ImageView imgResult;

  @NonNull
  public final ConstraintLayout layoutPayment;

  @NonNull
  public final ConstraintLayout layoutPaymentData;

  @NonNull
  public final TextView paymentResult;

  @NonNull
  public final TextView textFailHint;

  @NonNull
  public final TextView textMerchantTitle;

  @NonNull
  public final TextView textMerchantValue;

  @NonNull
  public final TextView textPaymentDate;

  @NonNull
  public final TextView textPaymentTitle;

  @NonNull
  public final TextView textPaymentValue;

  @NonNull
  public final TextView textReferenceTitle;

  @NonNull
  public final TextView textReferenceValue;

  @NonNull
  public final View topBackground;

  @NonNull
  public final TextView totalSum;

  @NonNull
  public final WebView viewWeb;

  @Bindable
  protected PurchaseDetailsActivityViewModel mModel;

  /**
   * The component, root and _localFieldCount go to ViewDataBinding; the remaining parameters are
   * stored field by field in the order they are declared.
   */
  protected ActivityPurchaseDetailsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button buttonCancel, Button buttonOk, TextView currencyHolder,
      View dividerMerchant, View dividerPayment, View dividerReference, ImageView imgResult,
      ConstraintLayout layoutPayment, ConstraintLayout layoutPaymentData, TextView paymentResult,
      TextView textFailHint, TextView textMerchantTitle, TextView textMerchantValue,
      TextView textPaymentDate, TextView textPaymentTitle, TextView textPaymentValue,
      TextView textReferenceTitle, TextView textReferenceValue, View topBackground,
      TextView totalSum, WebView viewWeb) {
    // Java requires the super call first, before any final field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.currencyHolder = currencyHolder;
    this.dividerMerchant = dividerMerchant;
    this.dividerPayment = dividerPayment;
    this.dividerReference = dividerReference;
    this.imgResult = imgResult;
    this.layoutPayment = layoutPayment;
    this.layoutPaymentData = layoutPaymentData;
    this.paymentResult = paymentResult;
    this.textFailHint = textFailHint;
    this.textMerchantTitle = textMerchantTitle;
    this.textMerchantValue = textMerchantValue;
    this.textPaymentDate = textPaymentDate;
    this.textPaymentTitle = textPaymentTitle;
    this.textPaymentValue = textPaymentValue;
    this.textReferenceTitle = textReferenceTitle;
    this.textReferenceValue = textReferenceValue;
    this.topBackground = topBackground;
    this.totalSum = totalSum;
    this.viewWeb = viewWeb;
  }

  /**
   * The annotation allows null; the body lives in the concrete subclass.
   */
  public abstract void setModel(@Nullable PurchaseDetailsActivityViewModel model);

  @Nullable
  public PurchaseDetailsActivityViewModel getModel() {
    // Returns null when no model has been stored yet.
    return mModel;
  }

  @NonNull
  public static ActivityPurchaseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false and root is non-null, root only supplies layout parameters,
    // following LayoutInflater rules.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPurchaseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflation goes through DataBindingUtil, so the returned binding is tied to
    // R.layout.activity_purchase_details.
    return DataBindingUtil.<ActivityPurchaseDetailsBinding>inflate(inflater, R.layout.activity_purchase_details, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityPurchaseDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without any parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPurchaseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Passes a null root and attachToRoot false, so the new view has no parent and no
    // parent-derived layout parameters until the caller adds it somewhere.
    return DataBindingUtil.<ActivityPurchaseDetailsBinding>inflate(inflater, R.layout.activity_purchase_details, null, false, bindingComponent);
  }

  public static ActivityPurchaseDetailsBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPurchaseDetailsBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id tells the binder which binding type to create for the existing view hierarchy,
    // and the result is cast to this class.
    return (ActivityPurchaseDetailsBinding)bind(bindingComponent, view, R.layout.activity_purchase_details);
  }
}
