/*
 * Process-wide singleton that registers a NetworkChangeReceiver for connectivity broadcasts and
 * passes each callback on to its listeners. initWith must run before getInstance, which throws
 * otherwise. Only the first initWith call creates the instance, and later calls just log.
 * isConnected asks the ConnectivityManager on every call instead of keeping the last broadcast
 * value.
 */
package com.miberex.token.util.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashSet;

public class NetworkChangesAggregatorImpl implements NetworkChangesAggregator, NetworkChangeReceiver.Listener {
    private static String TAG = NetworkChangesAggregatorImpl.class.getSimpleName();
    private static @Nullable NetworkChangesAggregatorImpl instance = null;

    private HashSet<Listener> listeners;
    private ConnectivityManager connectivityManager;

    public static void initWith(@NonNull Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity
            // that passed itself in.
            instance = new NetworkChangesAggregatorImpl(context.getApplicationContext());
            Log.d(TAG, "Initialized with context.");
        } else {
            Log.d(TAG, "Already initialized with context.");
        }
    }

    public static NetworkChangesAggregator getInstance() {
        if (instance == null) {
            throw new RuntimeException("No instance created. Forgot to call initWith()?");
        }
        return instance;
    }

    private NetworkChangesAggregatorImpl(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A set holds each listener once, so adding the same listener twice still produces a
        // single callback per change.
        listeners = new HashSet<>(2, 1f);

        context.registerReceiver(new NetworkChangeReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Adding or removing a listener from inside this callback modifies the set mid-iteration
        // and throws ConcurrentModificationException.
        for (Listener listener : listeners) {
            listener.onConnectivityChanged(isConnected);
        }
    }

    @Override
    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network; a network that is still connecting
        // already counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }
}
