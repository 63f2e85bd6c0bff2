/*
 * Screen for opening a gate over Bluetooth: it shows whether a gate is in range, enables the open
 * button, and in the test environment also shows a log panel and the gate name. A BleReceiver
 * registered between onResume and onPause delivers GateState updates to onGateStatus and log lines
 * to onLogData, while button clicks call static BleService methods. Once views are bound,
 * initViews runs the location-permission check, and the granted path starts the app services. Each
 * resume also asks BleService for a fresh status and asks the user to turn on geolocation if it is
 * off.
 */
package com.miberex.token.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.adapters.LogsAdapter;
import com.miberex.token.bluetooth.bleService.BleReceiver;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.bluetooth.bleService.GateState;
import com.miberex.token.fragments.BlockOnDisabledBluetoothFragment;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.geofence.GeofenceLocationManager;
import com.miberex.token.geofence.LocationEnableListener;
import com.miberex.token.geofence.LocationManagerClient;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.SnackbarCreator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Implements BleReceiver's callback listener so the receiver created in onCreate reports into this
 * activity, and the disabled-Bluetooth fragment's listener so that fragment can report back
 * through goBack and the two Bluetooth callbacks.
 */
@EActivity(R.layout.activity_open_gate)
@RuntimePermissions
public class OpenGateActivity extends BaseActivity implements BleReceiver.BleCallbackListener,
                                                              BlockOnDisabledBluetoothFragment.Listener {

    @ViewById(R.id.status)
    protected TextView status;

    @ViewById(R.id.sub_status)
    protected TextView subStatus;

    @ViewById(R.id.hint)
    protected TextView hint;

    @ViewById(R.id.progress_holder)
    protected View progressHolder;

    @ViewById(R.id.open_gate)
    protected View buttonOpenGate;

    @ViewById(R.id.btn_share_logs)
    Button shareLogsView;

    @ViewById(R.id.text_gate_name)
    protected TextView textGateName;

    @ViewById(R.id.rg_gate_mode)
    RadioGroup gateModeView;

    @ViewById(R.id.text_detected_activity)
    TextView detectedActivityText;
    @ViewById(R.id.layout_bottom_sheet)
    ViewGroup bottomSheetLayout;

    @ViewById(R.id.view_logs)
    RecyclerView logsView;

    private BleReceiver bleReceiver;
    /**
     * The error dialog currently shown, kept so that a new error replaces it instead of stacking
     * another dialog on top.
     */
    private MessageDialog errorDialog;
    /**
     * Stays null outside the test environment, because only setupBottomSheet creates it; onLogData
     * checks for that.
     */
    private LogsAdapter logsAdapter;
    private BottomSheetBehavior bottomSheet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the disabled-Bluetooth fragment, which reports back through the Listener
        // methods below.
        BlockOnDisabledBluetoothFragment.addInto(this, savedInstanceState);

        bleReceiver = new BleReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates reach the views only while the
        // screen is in the foreground; the two calls must stay paired, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(bleReceiver, BleReceiver.getIntentFilter());
        // Asks for the current status only after registering, so the reply can arrive through the
        // receiver that is now listening.
        BleService.checkStatus(this);
        checkGeolocationEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bleReceiver);
    }

    @AfterViews
    protected void initViews() {
        // Starts with the activity text and the mode selector hidden and the open button disabled;
        // only a GateState that is in range and not opening enables the button.
        detectedActivityText.setVisibility(View.GONE);
        gateModeView.setVisibility(View.GONE);
        buttonOpenGate.setEnabled(false);
        // Starts the services if location permission is already held, otherwise shows a rationale
        // or the system prompt.
        OpenGateActivityPermissionsDispatcher.runServiceWithPermissionCheck(this);

        // Outside the test environment the share button and gate name are hidden; inside it the
        // bottom-sheet log panel is shown and set up.
        if (!ConfigUtils.isTestEnvironment()) {
            shareLogsView.setVisibility(View.GONE);
            textGateName.setVisibility(View.GONE);
        } else {
            bottomSheetLayout.setVisibility(View.VISIBLE);
            setupBottomSheet();
        }
    }

    private void setupBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        // Starts collapsed, so the log panel shows only its peek height until it is dragged open.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        logsAdapter = new LogsAdapter();
        // reverseLayout is true, so the list is laid out from the bottom up.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        logsView.setLayoutManager(layoutManager);
        // With layout and item animations turned off, log lines that are added one at a time
        // appear immediately.
        logsView.setLayoutAnimation(null);
        logsView.setItemAnimator(null);
        logsView.setAdapter(logsAdapter);
    }

    /**
     * Checks the radio button whose tag equals the stored gate mode as a string, so mode 2 selects
     * the button tagged "2"; a button with that tag must exist, or findViewWithTag returns null
     * and setChecked throws.
     */
    private void setupGateModeView() {
        ((RadioButton) gateModeView.findViewWithTag(String.valueOf(Prefs.getInstance()
                                                                        .getGateMode())))
                .setChecked(true);
        gateModeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group's selection is cleared, so nothing is stored
                // then; otherwise the tag is parsed back to the int mode, so every tag must be a
                // numeric string.
                if (checkedId > -1) {
                    View checkedRadioButton = group.findViewById(checkedId);
                    Prefs.getInstance()
                         .setGateMode(Integer.parseInt((String) checkedRadioButton.getTag()));
                }
            }
        });
    }

    @Click(R.id.close)
    protected void closeButtonClicked() {
        onBackPressed();
    }

    @Click(R.id.open_gate)
    protected void openButtonClicked() {
        BleService.openGate(this);
    }

    @Click(R.id.btn_share_logs)
    void onShareLogsClicked() {
        BleService.shareLogs(this);
    }

    private void hideProgressHolder(boolean hide) {
        progressHolder.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Progress stays visible and the button stays disabled unless the gate is in range and no
     * opening is running: in range while opening shows progress and disables the button, while in
     * range and idle hides progress and enables it.
     */
    private void updateGateStatus(boolean isInRange, boolean isOpeningInProcess) {
        status.setText(isInRange ? R.string.gate_detected : R.string.no_gate_detected);
        hideProgressHolder(isInRange && !isOpeningInProcess);
        buttonOpenGate.setEnabled(!isOpeningInProcess && isInRange);
        subStatus.setText(isInRange ? R.string.push_the_button_to_open_the_gate : R.string.move_closer_to_the_gate);
        // This is only a default, because onGateStatus overwrites the hint right after with the
        // state's message.
        setHint(R.string.gate_msg_searching);
    }

    private void setErrorHint(String message) {
        setHint(getString(R.string.error_template, message));
    }

    private void setHint(@StringRes int hintRes) {
        hint.setText(getString(hintRes));
    }

    private void setHint(String hintString) {
        hint.setText(hintString);
    }

    @Override
    public void onGateStatus(GateState gateState) {
        // Outside the test environment an opened gate closes this screen; in the test environment
        // the screen stays open and keeps showing updates.
        if (gateState.isOpened() && !ConfigUtils.isTestEnvironment()) {
            finish();
        } else {
            updateGateStatus(gateState.isInRange(), gateState.isOpeningInProcess());
            // Must follow updateGateStatus, which sets its own hint; this line replaces that hint
            // with the state's message.
            setHint(gateState.getMessage());
            textGateName.setText(gateState.getGateName());

            if (gateState.isError()) {
                // Dismisses any earlier error dialog first, so two error updates in a row leave
                // only the second dialog on screen.
                if (errorDialog != null) {
                    errorDialog.dismiss();
                    errorDialog = null;
                }
                errorDialog = new MessageDialog().title(gateState.getMessageTitle())
                                                 .message(gateState.getMessage());
                errorDialog.show(getFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onLogData(String log) {
        // Log lines are dropped outside the test environment, where no adapter exists.
        if (logsAdapter != null) {
            logsAdapter.addItem(log);
        }
    }

    @Override
    public void bluetoothAvailable() {
        // ignore
    }

    @Override
    public void bluetoothUnavailable() {
        // ignore
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * Only forwards to the superclass; the subclass that binds the views overrides this to route
     * the result to the permissions dispatcher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reached only once ACCESS_FINE_LOCATION is held, either from the check in initViews or after
     * the user grants the prompt.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void runService() {
        App.runServices();
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showRationaleForLocation(final PermissionRequest request) {
        // OK proceeds to the system permission prompt; cancel leaves the services not started.
        new OptionsDialog().message(getString(R.string.permission_location_ble_desc))
                           .okListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   request.proceed();
                               }
                           })
                           .cancelListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   request.cancel();
                               }
                           })
                           .show(getFragmentManager());
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskAgainLocation() {
        SnackbarCreator.showSnackbarWithSettings(this, R.string.permission_location_ask_enable);
    }

    /**
     * True while the enable-geolocation prompt is pending, so repeated onResume calls do not open
     * a second prompt.
     */
    private boolean isLocationDialogRequested;

    private void checkGeolocationEnabled() {
        if (!isLocationDialogRequested) {
            LocationManagerClient clientInstance = GeofenceLocationManager.Companion.getLocationClientInstance();
            if (!clientInstance.isGeolocationEnabled()) {
                isLocationDialogRequested = true;
                clientInstance.askToEnableGeolocation(this, new LocationEnableListener() {
                    @Override
                    public void onLocationEnableAsked(boolean successful) {
                        // Cleared whatever the answer, so the next resume asks again if
                        // geolocation is still off.
                        isLocationDialogRequested = false;
                    }
                });
            }
        }
    }
}
