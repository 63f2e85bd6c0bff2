/*
 * Shared helpers for the BLE interaction modules: a main-looper Handler, created on first use,
 * that callbacks are posted to, and a precondition check. When a device is not ready, the check
 * reports an error to an ErrorListener on that handler and returns false instead of throwing.
 */
package com.miberex.token.bluetooth.sweetblue.interaction;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.idevicesinc.sweetblue.BleDevice;
import com.miberex.token.bluetooth.common.ErrorListener;

/**
 * Basic logic for BLE interaction modules.
 */
public abstract class BaseModule {
    private static Handler uiHandler;

    /**
     * Replaces the handler used by later posts; if this is never called, getUiHandler creates one
     * on the main looper and keeps it.
     */
    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    static Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    static boolean deviceIsReady(BleDevice bleDevice) {
        // True only for a non-null device whose isConnectable() returns false.
        return bleDevice != null && !bleDevice.isConnectable();
    }

    static boolean okToProceed(BleDevice bleDevice, @NonNull String messageIfErr, @NonNull ErrorListener errorListener) {
        if (deviceIsReady(bleDevice)) {
            return true;
        } else {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(messageIfErr);
                }
            });
            return false;
        }
    }
}
