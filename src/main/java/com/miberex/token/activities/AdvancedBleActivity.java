/*
 * Lets the user tune the stored BLE options, read and written through
 * Prefs.getInstance().getBleOptions(). After views are injected it wires the field-testing
 * controls, copies stored values into every control and stops the app's services. Edits live only
 * in the views until onBackPressed saves them, restarts the BLE service when Bluetooth is on and
 * leaves; the toolbar home button takes the same path. The field-testing switch depends on the
 * write-external-storage permission through the generated permissions dispatcher, and lacking it
 * turns field testing off.
 */
package com.miberex.token.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.SnackbarCreator;
import com.miberex.token.util.ToolbarUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@EActivity(R.layout.activity_advanced_ble)
@OptionsMenu(R.menu.menu_adv_ble)
@RuntimePermissions
public class AdvancedBleActivity extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    // connection settings
    @ViewById(R.id.toggle_ble_method)
    SwitchCompat bleMethodSwitch;
    /**
     * Its buttons are disabled while bleMethodSwitch is on; see onBleMethodChange.
     */
    @ViewById(R.id.rg_conn_priority)
    RadioGroup connPriorityGroup;
    @ViewById(R.id.edit_scan_duration)
    EditText scanDurationView;
    @ViewById(R.id.edit_conn_timeout)
    EditText connTimeoutView;
    @ViewById(R.id.edit_discovering_timeout)
    EditText discoveringTimeoutView;
    @ViewById(R.id.rg_scan_mode)
    RadioGroup scanModeGroup;

    // scan settings
    @ViewById(R.id.seekbar_signal)
    DiscreteSeekBar seekBarRssi;
    /**
     * Shows the bar's value as text, kept current by the bind methods and, in a test environment,
     * by the bar's listener.
     */
    @ViewById(R.id.text_rssi_value)
    TextView rssiValue;

    //field switch
    @ViewById(R.id.toggle_field)
    SwitchCompat fieldSwitch;

    // pause settings (fine tune)
    @ViewById(R.id.layout_signal_threshold)
    ViewGroup signalThresholdLayout;
    /**
     * Visible only while field testing is on.
     */
    @ViewById(R.id.layout_fine_tune)
    ViewGroup layoutFineTune;
    @ViewById(R.id.edit_notif_timeout)
    EditText notifTimeoutView;
    @ViewById(R.id.edit_pause_conn_auth_error)
    EditText pauseConnAuthErrorView;
    @ViewById(R.id.edit_pause_default)
    EditText pauseDefaultView;
    @ViewById(R.id.edit_pause_tech)
    EditText pauseTechView;
    @ViewById(R.id.edit_pause_network)
    EditText pauseNetworkView;
    //permissions fields
    @ViewById(R.id.layout_switch_field)
    ViewGroup switchFieldLayout;
    /**
     * Tapping this row toggles bleMethodSwitch; the click handler is attached only in a test
     * environment.
     */
    @ViewById(R.id.layout_switch_ble_method)
    ViewGroup switchBleLayout;

    //    distance limit
    @ViewById(R.id.seekbar_distance_limit)
    DiscreteSeekBar seekBarDistanceLimit;
    @ViewById(R.id.text_distance_value)
    TextView distanceValue;
    //    K-coefficient
    @ViewById(R.id.seekbar_coefficient_k)
    DiscreteSeekBar seekBarKcoefficient;
    @ViewById(R.id.text_coefficient_k_value)
    TextView kCoefficientValue;

    /**
     * Listeners are attached before values are bound and services are stopped last. They stay
     * stopped until onBackPressed restarts the BLE service.
     */
    @AfterViews
    protected void afterViewInit() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);

        initFieldTestingControls();

        bindValues();

        // stop services
        App.stopServices();
    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        onBackPressed();
    }

    /**
     * Only the dialog's OK button resets the stored options, and it does so at once, rebinding
     * every view so the screen shows the defaults.
     */
    @OptionsItem(R.id.item_defaults)
    void onDefaultsClick() {
        new OptionsDialog()
                .message(getString(R.string.msg_reset_parameters))
                .okListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs.getInstance().getBleOptions().resetToDefaults();
                        bindValues();
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * Values are saved before the service restarts, so it starts after the new options are stored.
     * With Bluetooth off nothing is restarted here. This is the only place saveValues is called.
     */
    @Override
    public void onBackPressed() {
        saveValues();
        if (BluetoothManager.getInstance().isBluetoothEnabled()) {
            BleService.start(App.getApp(), true);
        }
        KeyboardUtils.hideSoftKeyboard(this);
        super.onBackPressed();
    }

    /**
     * Runs on every resume. If the permission is missing, field testing is switched off in the
     * stored options and its section is hidden, whatever the user had chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            Prefs.getInstance().getBleOptions().setUseFieldTest(false);
            setFieldTestingVisible(false);
        }
    }

    /**
     * Fires on every checked change, including those made while binding. While the switch is on,
     * every connection-priority button is disabled; turning it off enables them all again.
     */
    @CheckedChange(R.id.toggle_ble_method)
    void onBleMethodChange(boolean isOn) {
        for (int i = 0; i < connPriorityGroup.getChildCount(); i++) {
            connPriorityGroup.getChildAt(i).setEnabled(!isOn);
        }
    }

    /**
     * Runs once the permission is granted, directly if it already was. It flips the stored
     * field-test flag: stored false gives true, shows the fine-tune section and checks the switch.
     * The switch's own click toggle is overwritten here, so the stored flag decides the result.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void checkStoragePermission() {
        setFieldTestingVisible(!Prefs.getInstance().getBleOptions().useFieldTest());
    }

    /**
     * Turns field testing off and stores that at once.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        setFieldTestingVisible(false);
    }

    /**
     * OK proceeds with the system permission request; cancel ends it without asking.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForWriteExternal(final PermissionRequest request) {

        new OptionsDialog()
                .message(getString(R.string.permission_write_external_desc))
                .okListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request.proceed();
                    }
                })
                .cancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        request.cancel();
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * The system will no longer ask, so field testing is switched off and a snackbar with the
     * permission message is shown.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgainWriteExternal() {
        onStorageDenied();
        SnackbarCreator.showSnackbarWithSettings(this, R.string.permission_write_external_ask_enable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Writes the flag to the stored options at once, not in saveValues, and keeps the section and
     * the switch in step with it.
     */
    private void setFieldTestingVisible(boolean visible) {
        Prefs.getInstance().getBleOptions().setUseFieldTest(visible);
        layoutFineTune.setVisibility(visible ? View.VISIBLE : View.GONE);
        fieldSwitch.setChecked(visible);
    }

    /**
     * Copies every stored option into its control; used when the screen opens and after a reset to
     * defaults.
     */
    private void bindValues() {
        final Prefs.BleOptions bleOptions = Prefs.getInstance().getBleOptions();

        bindSignalThreshold(bleOptions);
        bindBleMethodSwitch(bleOptions);
        bindFieldTestSwitch(bleOptions);
        bindRadioButtons(bleOptions);
        bindEdits(bleOptions);
        bindDistanceLimit(bleOptions);
        bindKcoefficient(bleOptions);
    }

    /**
     * Outside a test environment the field switch is hidden and nothing below is attached. The
     * value labels then change only through the bind methods, and the two rows do nothing when
     * tapped.
     */
    private void initFieldTestingControls() {
        if (!ConfigUtils.isTestEnvironment()) {
            fieldSwitch.setVisibility(View.GONE);
            return;
        }

        // Each slider listener copies the current value into its label as the bar moves.
        seekBarRssi.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                rssiValue.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        seekBarDistanceLimit.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                distanceValue.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        seekBarKcoefficient.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar,
                                          int value,
                                          boolean fromUser) {
                kCoefficientValue.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Toggling the switch fires onBleMethodChange, which updates the priority buttons.
        switchBleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleMethodSwitch.setChecked(!bleMethodSwitch.isChecked());
            }
        });

        // The row and the switch itself both go through the permission check, so either path
        // toggles field testing only once the permission is granted.
        switchFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvancedBleActivityPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(AdvancedBleActivity.this);
            }
        });

        fieldSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvancedBleActivityPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(AdvancedBleActivity.this);
            }
        });
    }

    /**
     * Every edit field should hold a whole number; one left empty or too long to read keeps its
     * stored value.
     */
    private void saveValues() {
        // Sliders and switches are stored as they stand; each edit field passes its stored value
        // as the fallback.
        final Prefs.BleOptions bleOptions = Prefs.getInstance().getBleOptions();

        bleOptions.setMinRssiLevel(seekBarRssi.getProgress());
        bleOptions.setUseSweetblue(bleMethodSwitch.isChecked());
        // setFieldTestingVisible has already stored this flag; writing it again from the switch
        // keeps the two equal.
        bleOptions.setUseFieldTest(fieldSwitch.isChecked());
        bleOptions.setScanTimeout(readInt(scanDurationView, bleOptions.getScanTimeout()));
        bleOptions.setConnectionTimeout(readInt(connTimeoutView, bleOptions.getConnectionTimeout()));
        bleOptions.setDiscoveringTimeout(readInt(discoveringTimeoutView, bleOptions.getDiscoveringTimeout()));
        bleOptions.setGateStatusReadAfter(readInt(notifTimeoutView, bleOptions.getGateStatusReadAfter()));
        bleOptions.setPauseDefault(readInt(pauseDefaultView, bleOptions.getPauseDefault()));
        bleOptions.setPauseConnAuthError(readInt(pauseConnAuthErrorView, bleOptions.getPauseConnAuthError()));
        bleOptions.setPauseTech(readInt(pauseTechView, bleOptions.getPauseTech()));
        bleOptions.setPauseNetwork(readInt(pauseNetworkView, bleOptions.getPauseNetwork()));
        bleOptions.setDistanceLimit(seekBarDistanceLimit.getProgress());
        bleOptions.setkCoefficient(seekBarKcoefficient.getProgress());

        // Radio groups are stored last; see setFromRadioButtons for the case where nothing is
        // checked.
        setFromRadioButtons(bleOptions);
    }

    /**
     * Example: text 250 gives 250, while abc or 12.5 throws NumberFormatException and returns
     * storedValue. A sign is accepted, so -5 is stored as -5; no range is checked.
     */
    private static int readInt(EditText view, int storedValue) {
        try {
            return Integer.parseInt(view.getText().toString());
        } catch (NumberFormatException e) {
            return storedValue;
        }
    }

    /**
     * With no button checked, getCheckedRadioButtonId returns -1, which falls to the default
     * branches: low connection priority and high scan power.
     */
    private void setFromRadioButtons(Prefs.BleOptions bleOptions) {
        int connPriorityValue;
        int connPriorityId = connPriorityGroup.getCheckedRadioButtonId();
        switch (connPriorityId) {
            case R.id.rb_conn_mid:
                connPriorityValue = BluetoothConstants.CONN_PRIORITY_MID;
                break;
            case R.id.rb_conn_high:
                connPriorityValue = BluetoothConstants.CONN_PRIORITY_HIGH;
                break;
            case R.id.rb_conn_low:
            default:
                connPriorityValue = BluetoothConstants.CONN_PRIORITY_LOW;
                break;
        }
        bleOptions.setConnPriority(connPriorityValue);

        int scanModeValue;
        int scanModeId = scanModeGroup.getCheckedRadioButtonId();
        switch (scanModeId) {
            case R.id.rb_scan_mid:
                scanModeValue = BluetoothConstants.SCAN_POWER_MID;
                break;
            case R.id.rb_scan_low:
                scanModeValue = BluetoothConstants.SCAN_POWER_LOW;
                break;
            case R.id.rb_scan_high:        // can be omitted
            default:
                scanModeValue = BluetoothConstants.SCAN_POWER_HIGH;
                break;
        }
        bleOptions.setScanMode(scanModeValue);
    }

    /**
     * The label is read back from the bar, so it shows what the bar holds after setProgress rather
     * than the raw stored value.
     */
    private void bindSignalThreshold(Prefs.BleOptions bleOptions) {
        seekBarRssi.setProgress(bleOptions.getMinRssiLevel());
        rssiValue.setText(String.valueOf(seekBarRssi.getProgress()));
    }

    /**
     * setChecked fires onBleMethodChange when the state changes, which sets each priority button;
     * the group itself is also enabled or disabled here.
     */
    private void bindBleMethodSwitch(Prefs.BleOptions bleOptions) {
        bleMethodSwitch.setChecked(bleOptions.useSweetblue());
        connPriorityGroup.setEnabled(!bleMethodSwitch.isChecked());
    }

    /**
     * Shows the fine-tune section only when the stored flag is on.
     */
    private void bindFieldTestSwitch(Prefs.BleOptions bleOptions) {
        fieldSwitch.setChecked(bleOptions.useFieldTest());
        layoutFineTune.setVisibility(fieldSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same read-back pattern as bindSignalThreshold.
     */
    private void bindDistanceLimit(Prefs.BleOptions bleOptions) {
        seekBarDistanceLimit.setProgress(bleOptions.getDistanceLimit());
        distanceValue.setText(String.valueOf(seekBarDistanceLimit.getProgress()));
    }

    /**
     * Same read-back pattern as bindSignalThreshold.
     */
    private void bindKcoefficient(Prefs.BleOptions bleOptions) {
        seekBarKcoefficient.setProgress(bleOptions.getkCoefficient());
        kCoefficientValue.setText(String.valueOf(seekBarKcoefficient.getProgress()));
    }

    /**
     * Unknown stored values select the low-priority and high-scan buttons, the same defaults
     * setFromRadioButtons uses. Saving after binding therefore replaces an unknown value, for
     * example 99, with that default.
     */
    private void bindRadioButtons(Prefs.BleOptions bleOptions) {
        int connPriority = bleOptions.getConnPriority();
        int connPriorityId;
        switch (connPriority) {
            case BluetoothConstants.CONN_PRIORITY_MID:
                connPriorityId = R.id.rb_conn_mid;
                break;
            case BluetoothConstants.CONN_PRIORITY_HIGH:
                connPriorityId = R.id.rb_conn_high;
                break;
            default:
            case BluetoothConstants.CONN_PRIORITY_LOW:
                connPriorityId = R.id.rb_conn_low;
                break;
        }
        connPriorityGroup.check(connPriorityId);
        // Only disables here; enabling is left to onBleMethodChange and bindBleMethodSwitch.
        if (bleOptions.useSweetblue()) {
            connPriorityGroup.setEnabled(false);
        }

        int scanMode = bleOptions.getScanMode();
        int scanModeId;
        switch (scanMode) {
            case BluetoothConstants.SCAN_POWER_MID:
                scanModeId = R.id.rb_scan_mid;
                break;
            case BluetoothConstants.SCAN_POWER_LOW:
                scanModeId = R.id.rb_scan_low;
                break;
            default:
            case BluetoothConstants.SCAN_POWER_HIGH:
                scanModeId = R.id.rb_scan_high;
                break;
        }
        scanModeGroup.check(scanModeId);
    }

    /**
     * Values are written as plain decimal text, so readInt reads back the same number for any
     * field left unedited.
     */
    private void bindEdits(Prefs.BleOptions bleOptions) {
        scanDurationView.setText(String.valueOf(bleOptions.getScanTimeout()));
        connTimeoutView.setText(String.valueOf(bleOptions.getConnectionTimeout()));
        discoveringTimeoutView.setText(String.valueOf(bleOptions.getDiscoveringTimeout()));
        notifTimeoutView.setText(String.valueOf(bleOptions.getGateStatusReadAfter()));
        pauseDefaultView.setText(String.valueOf(bleOptions.getPauseDefault()));
        pauseConnAuthErrorView.setText(String.valueOf(bleOptions.getPauseConnAuthError()));
        pauseTechView.setText(String.valueOf(bleOptions.getPauseTech()));
        pauseNetworkView.setText(String.valueOf(bleOptions.getPauseNetwork()));
    }
}
