/*
 * Reads the new adapter state from an ACTION_STATE_CHANGED broadcast, the only action
 * getIntentFilter matches, and turns it into one of two listener calls. Whoever owns the receiver
 * must register it with that filter.
 */
package com.miberex.token.bluetooth.bleService;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the Bluetooth adapter has been turned on or off.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private final BluetoothStateListener listener;

    public BluetoothStateReceiver(BluetoothStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR; that value and the turning-on and turning-off states
        // call nothing.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothAvailable();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothUnavailable();
        }
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    public interface BluetoothStateListener {
        void onBluetoothAvailable();

        void onBluetoothUnavailable();
    }
}
