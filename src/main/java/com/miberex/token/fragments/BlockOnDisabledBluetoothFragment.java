/*
 * A fragment with no layout that blocks the screen with a non-cancelable dialog while Bluetooth is
 * off. When it is created, it checks the current state and shows or hides the dialog. After that
 * it follows Bluetooth state changes between onResume and onPause. OK asks BluetoothManager to
 * enable Bluetooth, and the answer comes back as an activity result. The neutral button closes the
 * dialog and calls the host's goBack. Each change of state is also reported to an optional host
 * Listener.
 */
package com.miberex.token.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.bleService.BluetoothStateReceiver;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;

@EFragment
public class BlockOnDisabledBluetoothFragment extends BaseFragment
        implements BluetoothStateReceiver.BluetoothStateListener {

    public static final String FRAGMENT_TAG = "fragments.BlockOnDisabledBluetoothFragment.FRAGMENT_TAG";
    /**
     * Sent with the enable request and matched when the activity result comes back. It is
     * package-private so the subclass that dispatches the results can use it.
     */
    static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;

    private AlertDialog dialog;
    private Listener listener;

    /**
     * Adds the fragment only on first creation. After recreation, the fragment manager restores
     * the existing one under FRAGMENT_TAG, so adding it again would create a duplicate.
     */
    public static void addInto(Activity activity, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            activity.getFragmentManager().beginTransaction()
                    .add(BlockOnDisabledBluetoothFragment_
                            .builder().build(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initListener(activity);
    }

    /**
     * A host that doesn't implement Listener is accepted, and every callback to the listener is
     * then skipped.
     */
    private void initListener(Context context) {
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @AfterInject
    protected void afterInject() {
        // Runs during onCreate, when the fragment is already attached, so getActivity() can supply
        // the dialog's context. Each fragment instance builds exactly one dialog, and every show
        // and dismiss below reuses it.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bluetooth_required)
                .setMessage(R.string.bluetooth_required_hint)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothManager.getInstance().requestBluetooth(BlockOnDisabledBluetoothFragment.this, REQUEST_CODE_ENABLE_BLUETOOTH);
                    }
                })
                .setNeutralButton(R.string.bluetooth_dialog_go_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Here dialog is the outer field, because the parameter of this callback
                        // is named dialogInterface. Bluetooth stays off and the host decides where
                        // to go.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.goBack();
                        }
                    }
                })
                .create();

        // The initial check runs during creation, so the host gets its first bluetoothAvailable or
        // bluetoothUnavailable call before the fragment is resumed.
        if (BluetoothManager.getInstance().isBluetoothEnabled()) {
            onBluetoothAvailable();
        } else {
            onBluetoothUnavailable();
        }

    }

    @OnActivityResult(REQUEST_CODE_ENABLE_BLUETOOTH)
    protected void onEnableBluetoothResult(int resultCode) {
        // Any result other than RESULT_OK, such as RESULT_CANCELED when the user declines, shows
        // the blocking dialog again.
        if (resultCode == Activity.RESULT_OK) {
            onBluetoothAvailable();
        } else {
            onBluetoothUnavailable();
        }
    }

    @Override
    public void onPause() {
        // Only a resumed fragment receives state changes. The enable request's result arrives
        // through onActivityResult, which does not depend on this registration.
        BluetoothManager.getInstance().removeBluetoothStateListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothManager.getInstance().addBluetoothStateListener(this);
    }

    @Override
    public void onDestroy() {
        // The dialog belongs to this activity's window; a recreated fragment builds its own.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBluetoothAvailable() {
        dialog.dismiss();
        if (listener != null) {
            listener.bluetoothAvailable();
        }
    }

    @Override
    public void onBluetoothUnavailable() {
        dialog.show();
        if (listener != null) {
            listener.bluetoothUnavailable();
        }
    }

    /**
     * The first two methods mirror every state decision, including the initial check made in
     * afterInject.
     */
    public interface Listener {
        void bluetoothAvailable();
        void bluetoothUnavailable();
        void goBack();
    }
}
