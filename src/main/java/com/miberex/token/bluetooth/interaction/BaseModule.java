package com.miberex.token.bluetooth.interaction;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.miberex.token.bluetooth.common.ErrorListener;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

/**
 * Basic logic for BLE interaction modules.
 */
public abstract class BaseModule {
    private static Handler uiHandler;

    static Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    static boolean deviceIsReady(BlueteethDevice device) {
        return device != null && device.isConnected();
    }

    /**
     * False when the device is not connected; the error is then posted to the listener.
     */
    static boolean okToProceed(BlueteethDevice device, @NonNull String messageIfErr, @NonNull ErrorListener errorListener) {
        if (deviceIsReady(device)) {
            return true;
        }
        getUiHandler().post(() -> errorListener.onError(messageIfErr));
        return false;
    }
}
