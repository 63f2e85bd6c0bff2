/*
 * Subclass of AdvancedBleActivity that binds its views, options menu and storage-permission flow.
 * onCreate installs this activity's own view-change notifier while super.onCreate runs, restores
 * the previous one, then sets the layout. Each setContentView override then fires onViewChanged,
 * which looks up every view field, attaches the BLE method switch listener and calls
 * afterViewInit. Menu items go to the superclass handlers. Storage checks pass through
 * AdvancedBleActivityPermissionsDispatcher, with a flag shared by checkStoragePermission and
 * onRequestPermissionsResult.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miberex.token.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvancedBleActivity_
        extends AdvancedBleActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; listeners registered while it is the current notifier are told when
     * the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True only while checkStoragePermission has a dispatcher check in progress; a call back into
     * checkStoragePermission during that time runs the superclass action instead of checking
     * again.
     */
    private boolean permissionDispatcherCalled_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registration in init_ goes to
        // this activity's notifier. Restoring the previous notifier afterwards keeps later
        // registrations elsewhere from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means onViewChanged, and so afterViewInit, runs
        // only once the superclass creation has finished.
        setContentView(R.layout.activity_advanced_ble);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified after the layout is installed, so their lookups find the new
        // views.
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

    public static AdvancedBleActivity_.IntentBuilder_ intent(Context context) {
        return new AdvancedBleActivity_.IntentBuilder_(context);
    }

    public static AdvancedBleActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AdvancedBleActivity_.IntentBuilder_(fragment);
    }

    public static AdvancedBleActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AdvancedBleActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id missing from the layout; among these fields only
        // bleMethodSwitch is null-checked here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        signalThresholdLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_signal_threshold));
        seekBarRssi = ((DiscreteSeekBar) hasViews.internalFindViewById(R.id.seekbar_signal));
        rssiValue = ((TextView) hasViews.internalFindViewById(R.id.text_rssi_value));
        switchBleLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_switch_ble_method));
        bleMethodSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.toggle_ble_method));
        switchFieldLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_switch_field));
        fieldSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.toggle_field));
        layoutFineTune = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_fine_tune));
        connPriorityGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.rg_conn_priority));
        scanModeGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.rg_scan_mode));
        scanDurationView = ((EditText) hasViews.internalFindViewById(R.id.edit_scan_duration));
        connTimeoutView = ((EditText) hasViews.internalFindViewById(R.id.edit_conn_timeout));
        discoveringTimeoutView = ((EditText) hasViews.internalFindViewById(R.id.edit_discovering_timeout));
        notifTimeoutView = ((EditText) hasViews.internalFindViewById(R.id.edit_notif_timeout));
        pauseDefaultView = ((EditText) hasViews.internalFindViewById(R.id.edit_pause_default));
        pauseConnAuthErrorView = ((EditText) hasViews.internalFindViewById(R.id.edit_pause_conn_auth_error));
        pauseTechView = ((EditText) hasViews.internalFindViewById(R.id.edit_pause_tech));
        pauseNetworkView = ((EditText) hasViews.internalFindViewById(R.id.edit_pause_network));
        seekBarDistanceLimit = ((DiscreteSeekBar) hasViews.internalFindViewById(R.id.seekbar_distance_limit));
        distanceValue = ((TextView) hasViews.internalFindViewById(R.id.text_distance_value));
        seekBarKcoefficient = ((DiscreteSeekBar) hasViews.internalFindViewById(R.id.seekbar_coefficient_k));
        kCoefficientValue = ((TextView) hasViews.internalFindViewById(R.id.text_coefficient_k_value));
        if (bleMethodSwitch != null) {
            bleMethodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AdvancedBleActivity_.this.onBleMethodChange(isChecked);
                }

            });
        }
        // Runs after every field above is assigned, so afterViewInit can use any of them.
        afterViewInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the superclass call, so the superclass sees these items.
        getMenuInflater().inflate(R.menu.menu_adv_ble, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home or up button is handled as a back press through
            // backButtonClicked.
            case android.R.id.home:
                backButtonClicked();
                return true;
            case R.id.item_defaults:
                onDefaultsClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When access was granted, the dispatcher calls checkStoragePermission with the flag
        // clear. That call checks again, finds the permission held, and its nested call back runs
        // the superclass action.
        AdvancedBleActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Leaves the flag clear after every result, whatever the dispatcher did.
        permissionDispatcherCalled_ = false;
    }

    /**
     * The flag makes this method re-entrant. The first call sets it and goes through the
     * permission check. The dispatcher then calls back in when access is granted; that call sees
     * the flag, clears it and runs the superclass action. If the permission is already held, both
     * steps happen in one call. The flag is cleared when the check returns, so a rationale the
     * user cancels leaves the next call to check again.
     */
    @Override
    void checkStoragePermission() {
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            AdvancedBleActivityPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(AdvancedBleActivity_.this);
            permissionDispatcherCalled_ = false;
        } else {
            permissionDispatcherCalled_ = false;
            super.checkStoragePermission();
        }
    }

    /**
     * Builds the Intent for AdvancedBleActivity_ and starts it from a Context, a platform Fragment
     * or a support Fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<AdvancedBleActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, AdvancedBleActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's current activity becomes the builder's context, so the fragment
            // should be attached when the builder is made.
            super(fragment.getActivity(), AdvancedBleActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), AdvancedBleActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * The starter is chosen in order: support fragment, platform fragment, activity context,
         * then a plain start. A fragment start sends the result to that fragment rather than to
         * its activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // This call passes no options bundle, so lastOptions is not used on this path.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it starts
                        // the activity without one and requestCode is unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
