/*
 * Concrete subclass that the intent builders start for the home screen. It binds HomeActivity's
 * views and click handlers each time the content view is set, then calls afterViewInit. It also
 * routes permission results to HomeActivityPermissionsDispatcher and overrides runService so every
 * call passes the location check first. IntentBuilder_ starts the screen from a Context or from
 * either Fragment type.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public final class HomeActivity_ extends HomeActivity
    implements HasViews, OnViewChangedListener {

    /**
     * True only while runService is inside its own permission check; a re-entrant runService sees
     * it and starts the services. It is also reset after each permission result.
     */
    private boolean permissionDispatcherCalled_;

    /**
     * Per-activity notifier: init_ registers onViewChanged on it, and each setContentView override
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The body of the effective onCreate corresponding to the activity.
     */
    private void onCreate_(Bundle bundle) {
        // Swaps in this activity's notifier so the registration in init_ lands on it, then
        // restores the previous one before the layout is set. The order matters: super.onCreate
        // runs HomeActivity.onCreate, which creates the power wrapper, before setContentView
        // triggers afterViewInit.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_home);
    }

    /**
     * Unchecked cast: the receiving field's type decides T, and a view of another type fails with
     * ClassCastException at the assignment.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the fields and listeners and runs afterViewInit again.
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

    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HomeActivity_.IntentBuilder_(fragment);
    }

    public static HomeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new HomeActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Routes through onCreate_, which reaches HomeActivity.onCreate via super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate_(savedInstanceState);
    }

    /**
     * Fields are assigned even when their view is missing, leaving them null, and a missing button
     * simply gets no listener. afterViewInit runs last, after all bindings.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        textAutomaticOpening = hasViews.internalFindViewById(R.id.text_automatic_gates_opening);
        textBalance = hasViews.internalFindViewById(R.id.text_account_balance);
        textAccountCurrency = hasViews.internalFindViewById(R.id.text_account_balance_currency);
        View view_openGate = hasViews.internalFindViewById(R.id.open_gate);
        View view_settings = hasViews.internalFindViewById(R.id.settings);
        View view_buyCredit = hasViews.internalFindViewById(R.id.buy_credit);
        View view_corporateParkings = hasViews.internalFindViewById(R.id.layout_corporate_parkings);
        View view_transactions = hasViews.internalFindViewById(R.id.transactions);
        View view_devices = hasViews.internalFindViewById(R.id.devices);
        View view_parkings = hasViews.internalFindViewById(R.id.parkings);
        if (view_openGate != null) {
            view_openGate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.openGateButtonClicked();
                }
            });
        }
        if (view_settings != null) {
            view_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.settingsButtonClicked();
                }
            });
        }
        if (view_buyCredit != null) {
            view_buyCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.buyCreditButtonClicked();
                }
            });
        }
        if (view_corporateParkings != null) {
            view_corporateParkings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.corporateParkingsButtonClicked();
                }
            });
        }
        if (view_transactions != null) {
            view_transactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.transactionsButtonClicked();
                }
            });
        }
        if (view_devices != null) {
            view_devices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.devicesButtonClicked();
                }
            });
        }
        if (view_parkings != null) {
            view_parkings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity_.this.parkingsButtonClicked();
                }
            });
        }
        afterViewInit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach the dispatcher only here, because HomeActivity's override just
        // calls super.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Cleared after every result so a stale flag cannot make the next runService skip its
        // check.
        permissionDispatcherCalled_ = false;
    }

    @Override
    void runService() {
        // The first call routes through the permission check and sets the flag. The re-entrant
        // call from the check clears it and starts the services; a check that shows a rationale
        // or asks instead has the flag cleared on return, so a cancelled rationale skips nothing.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            // With the permission already granted, this check calls runService again, which takes
            // the else branch. Example from afterViewInit: the check passes, then runService here
            // (flag false to true), then the second check passes, then runService (flag true to
            // false), and the services start.
            HomeActivityPermissionsDispatcher.runServiceWithPermissionCheck(this);
            permissionDispatcherCalled_ = false;
        } else {
            permissionDispatcherCalled_ = false;
            super.runService();
        }
    }

    /**
     * Builds the start intent for HomeActivity_; calls chain through ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context and keeps the fragment so startForResult
            // delivers the result to it.
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in order: support fragment (no options passed), platform fragment,
         * then an Activity context via ActivityCompat. A plain Context falls back to
         * startActivity, where the request code is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
