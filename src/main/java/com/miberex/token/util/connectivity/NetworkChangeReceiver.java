/*
 * A broadcast receiver that, on each broadcast, reads the active network from the connectivity
 * service and passes one connected flag to the listener given at construction.
 */
package com.miberex.token.util.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the phone is connected each time connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }

    private final Listener listener;

    public NetworkChangeReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as disconnected, so the
        // listener hears false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        listener.onConnectivityChanged(info != null && info.isConnected());
    }
}
