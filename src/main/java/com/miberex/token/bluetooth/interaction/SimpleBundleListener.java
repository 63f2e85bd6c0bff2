/*
 * Adapts GATT bundle timeout and error callbacks to an ErrorListener by posting each one to the
 * given Handler, so the listener runs on that handler's thread. A timeout becomes the
 * operation-timeout string from resources, and an error message is passed through unchanged.
 */
package com.miberex.token.bluetooth.interaction;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.miberex.token.R;
import com.miberex.token.bluetooth.common.ErrorListener;
import com.miberex.token.bluetooth.device.gatt.callbacks.BaseBundleListener;

public class SimpleBundleListener extends BaseBundleListener {
    private Context context;
    private Handler uiHandler;
    private ErrorListener errorListener;

    public SimpleBundleListener(@NonNull Context context, @NonNull Handler uiHandler,
                                @NonNull ErrorListener errorListener) {
        this.context = context;
        this.uiHandler = uiHandler;
        this.errorListener = errorListener;
    }

    @Override
    public void onTimeout() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The NonNull annotation is not enforced at runtime, so a null listener makes
                // these callbacks do nothing.
                if (errorListener != null) {
                    errorListener.onTimeout(context.getString(R.string.bluetooth_operation_timeout));
                }
            }
        });
    }

    @Override
    public void onError(final String errMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(errMessage);
                }
            }
        });
    }
}
