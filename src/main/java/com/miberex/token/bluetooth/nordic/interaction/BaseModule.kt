/*
 * Helpers check that a device is non-null and connected before a module acts, and otherwise report
 * the error to a listener on the main thread.
 */
package com.miberex.token.bluetooth.nordic.interaction

import android.os.Handler
import android.os.Looper
import com.miberex.token.bluetooth.common.ErrorListener
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice

abstract class BaseModule {

    companion object {

        val uiHandler by lazy { Handler(Looper.getMainLooper()) }

        fun deviceIsReady(device: BlueteethDevice?) = device != null && device.isConnected

        fun okToProceed(device: BlueteethDevice, errorMsg: String, listener: ErrorListener): Boolean {
            return if (deviceIsReady(device)) {
                true
            } else {
                // Posting keeps onError on the main looper, whatever thread calls okToProceed.
                uiHandler.post { listener.onError(errorMsg) }
                false
            }
        }
    }
}
