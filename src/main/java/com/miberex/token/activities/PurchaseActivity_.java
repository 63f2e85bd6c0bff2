/*
 * Extends PurchaseActivity to set the purchase layout and then bind its views: the toolbar,
 * recycler view and total-sum view are looked up, the purchase button is wired to
 * onPurchaseClicked, and initViews runs. onCreate installs this instance's notifier while
 * super.onCreate runs, so the listener that init_ registers is attached to it. Each setContentView
 * overload then fires that notifier, which calls back into onViewChanged. The nested
 * IntentBuilder_ starts the screen from a Context, a framework Fragment or a support Fragment.
 * onActivityResult passes payment results to onPaymentResult.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PurchaseActivity_
    extends PurchaseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener inside init_ attach to this instance's
        // notifier, and restoring the previous notifier afterwards keeps registrations from other
        // screens apart. setContentView is called after the restore, so onViewChanged runs only
        // once super.onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_purchase);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and T is inferred from the caller's cast. A view of the wrong
        // class fails with ClassCastException in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means the lookups in onViewChanged see the newly set
        // content. With the layout-id overload, this is what binds the views during onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PurchaseActivity_.IntentBuilder_ intent(Context context) {
        return new PurchaseActivity_.IntentBuilder_(context);
    }

    public static PurchaseActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PurchaseActivity_.IntentBuilder_(fragment);
    }

    public static PurchaseActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PurchaseActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout is stored as null; only the purchase button is
        // null-checked before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        totalSumView = ((TextView) hasViews.internalFindViewById(R.id.total_sum));
        View view_purchaseButton = hasViews.internalFindViewById(R.id.button_purchase);
        if (view_purchaseButton!= null) {
            view_purchaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    PurchaseActivity_.this.onPurchaseClicked();

                }

            }
            );
        }
        // Called last, so initViews sees every field already assigned. A field can still be null
        // if its view was absent.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_PAYMENT is handled here; other request codes are seen only by the base
        // class.
        switch (requestCode) {
            case (PurchaseDetailsActivity
                .REQUEST_CODE_PAYMENT):
                onPaymentResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PurchaseActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PurchaseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PurchaseActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PurchaseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an Activity context,
            // so the result is delivered to whichever of them started the screen. A context that
            // is not an Activity cannot receive a result, so it gets a plain startActivity and
            // requestCode is not used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
