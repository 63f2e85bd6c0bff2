/*
 * Contract for reading current connectivity and subscribing listeners that receive each
 * connectivity change as a boolean.
 */
package com.miberex.token.util.connectivity;

import android.support.annotation.NonNull;

public interface NetworkChangesAggregator {
    void addListener(@NonNull Listener listener);
    void removeListener(@NonNull Listener listener);

    boolean isConnected();

    interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
