/*
 * Collects LogSession records and uploads them through the app's shared Volley queue, keeping them
 * in a stash until a send succeeds. createSession builds sessions from Prefs and device details,
 * and sendLogSession stashes them and sends at once when the network is up. Otherwise they wait
 * for onConnectivityChanged(true) from the NetworkChangesAggregator, which also cancels in-flight
 * requests when connectivity is lost. Each send posts a snapshot of the stash, and only that
 * snapshot's sessions are removed when the server responds. dispose detaches from the aggregator
 * and drops both the stash and pending requests.
 */
package com.miberex.token.bluetooth.bleService;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Request;
import com.miberex.token.App;
import com.miberex.token.util.EnvironmentUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.connectivity.NetworkChangesAggregator;
import com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.LogSession;
import com.miberex.token.volley.request.LogSessionRequest;
import com.miberex.token.volley.response.EmptyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LogSessionQueue implements NetworkChangesAggregator.Listener {

    private Prefs prefs;

    private final List<LogSession> stashedSessions;

    /**
     * Volley requests still in flight, kept so cancelOngoingRequests can cancel them; a request
     * leaves this list when its response arrives.
     */
    private final List<Request> requests;

    private NetworkChangesAggregator networkChangesAggregator;

    /**
     * Seeded from the aggregator at construction, then updated only by onConnectivityChanged.
     */
    private boolean isConnected;

    private Context context;

    private static String TAG = "LogSessionQueue";

    LogSessionQueue(Context context) {
        this.context = context;
        this.networkChangesAggregator = NetworkChangesAggregatorImpl.getInstance();
        this.isConnected = networkChangesAggregator.isConnected();
        networkChangesAggregator.addListener(this);
        // Synchronized on itself, as the blocks below are, so copies and size checks made from
        // any thread see a whole list.
        stashedSessions = Collections.synchronizedList(new ArrayList<>());
        requests = new ArrayList<>();

    }

    /**
     * Prefs is fetched lazily on first use, and again after dispose has nulled it. The RSSI
     * threshold is sent as text.
     */
    LogSession createSession() {
        if (prefs == null) {
            prefs = Prefs.getInstance();
        }

        LogSession session = new LogSession(
                prefs.getEmail(),
                EnvironmentUtils.getManufacturer(),
                EnvironmentUtils.getRawModel(),
                EnvironmentUtils.getOsVersion(),
                EnvironmentUtils.getAppVersion(),
                prefs.isAutoOpeningOn(),
                String.valueOf(prefs.getBleOptions().getMinRssiLevel()));
        Log.d(TAG, "New server log session created: " + session);
        return session;
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        this.isConnected = connected;
        if (connected && stashedSessions.size() > 0) {
            // Sends a copy, so sessions stashed while the request runs stay for a later send.
            sendLogSessions(new ArrayList<>(stashedSessions));
        } else if (!connected) {
            cancelOngoingRequests();
        }
    }

    void sendLogSession(LogSession session) {
        synchronized (stashedSessions) {
            stashedSessions.add(session);
        }
        if (isConnected) {
            // The whole stash is sent, not just the new session, because a session leaves the
            // stash only after a successful response.
            sendLogSessions(new ArrayList<>(stashedSessions));
        }
    }

    void dispose() {
        networkChangesAggregator.removeListener(this);
        networkChangesAggregator = null;
        if (stashedSessions != null) {
            stashedSessions.clear();
        }
        cancelOngoingRequests();
        prefs = null;
    }

    /**
     * Volley does not deliver responses for cancelled requests, so their sessions remain stashed
     * for the next send.
     */
    private void cancelOngoingRequests() {
        Log.d(TAG, "Cancelling ongoing requests. Requests to cancel: " + String.valueOf(requests.size()));
        for (Request r : requests) {
            r.cancel();
        }
        requests.clear();
    }

    private void sendLogSessions(@NonNull final List<LogSession> sessions) {
        Log.d(TAG, "Sending server sessions.");
        LogSessionRequest request = new LogSessionRequest(sessions);
        // The one-element array lets the success lambda refer to the request that add() returns,
        // which does not exist yet when the lambda is built.
        final Request[] r = new Request[1];
        r[0] = App.getQueue().add(new RestRequest<>(API.SEND_LOGS, request,
                response -> {
                    Log.d(TAG, "Session sent.");
                    requests.remove(r[0]);
                    // Only this request's snapshot is removed, matched by equals. On error nothing
                    // is removed, so those sessions wait for the next send.
                    synchronized (stashedSessions) {
                        for (LogSession s : sessions) {
                            stashedSessions.remove(s);
                        }
                    }
                },
                new CommonErrorListener(context),
                EmptyResponse.class));
        requests.add(r[0]);
    }

    @Override
    public String toString() {
        return "LogSessionQueue{" +
                "stashedSessions=" + stashedSessions +
                ", requests=" + requests +
                ", isConnected=" + isConnected +
                '}';
    }
}
