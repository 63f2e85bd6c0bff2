/*
 * Posts event records to the server through the app's shared Volley queue, keeping each event
 * stashed until its POST succeeds. Connectivity callbacks from the network aggregator drive it. On
 * reconnect all stashed events are sent again. On disconnect every in-flight request is cancelled,
 * but the events stay stashed. A new event goes out at once only while connected, and dispose
 * detaches the listener and drops both the stash and the pending requests.
 */
package com.miberex.token.bluetooth.bleService

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.miberex.token.App
import com.miberex.token.util.connectivity.NetworkChangesAggregator
import com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl
import com.miberex.token.volley.API
import com.miberex.token.volley.CommonErrorListener
import com.miberex.token.volley.RestRequest
import com.miberex.token.volley.request.EventRequest
import com.miberex.token.volley.response.EmptyResponse

class EventsQueue(private val context: Context) : NetworkChangesAggregator.Listener {

    companion object {
        private val TAG = EventsQueue::class.java.simpleName
    }

    private var networkChangesAggregator: NetworkChangesAggregator
    private var isConnected = false
    private val stashedEvents = mutableListOf<EventRequest>()
    /**
     * Holds the in-flight Volley requests so they can be cancelled together. Each request removes
     * itself on success. An event whose request fails stays stashed and is resent on the next
     * reconnect.
     */
    private val requests: MutableList<Request<*>>
    /**
     * Both arguments must be non-null, because the !! operators throw NullPointerException
     * otherwise.
     */
    fun createRequest(unitId: Int?, timeStamp: Int?): EventRequest {
        return EventRequest(
            unitId!!, timeStamp!!
        )
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        this.isConnected = isConnected
        if (isConnected && stashedEvents.size > 0) {
            // Sends a snapshot, so events added or removed during the loop do not disturb the
            // iteration.
            sendEvents(ArrayList(stashedEvents))
        } else if (!isConnected) {
            cancelOngoingRequests()
        }
    }

    fun sendEvent(event: EventRequest) {
        synchronized(this) { stashedEvents.add(event) }
        if (isConnected) {
            // Only the new event: earlier ones are in flight, or go again on the next reconnect.
            sendEvents(listOf(event))
        }
    }

    fun dispose() {
        networkChangesAggregator.removeListener(this)
        stashedEvents.clear()
        cancelOngoingRequests()
    }

    private fun cancelOngoingRequests() {
        Log.d(
            TAG, "Cancelling ongoing requests. Requests to cancel: "
                    + requests.size
        )
        for (request in requests) {
            request.cancel()
        }
        requests.clear()
    }

    private fun sendEvents(events: List<EventRequest>) {
        Log.d(TAG, "Sending unit events.")
        for (eventRequest in events) {
            // The one-element array lets the listener, which is built before add returns, reach
            // the request that add hands back.
            val logRequest = arrayOfNulls<Request<*>>(1)
            logRequest[0] = App.getQueue().add(
                RestRequest(
                    API.POST_EVENT, eventRequest,
                    object : Response.Listener<EmptyResponse?> {
                        override fun onResponse(response: EmptyResponse?) {
                            Log.d(
                                TAG, "Event sent: " + eventRequest.toString()
                            )
                            requests.remove(logRequest[0])
                            synchronized(this@EventsQueue) {
                                stashedEvents.remove(
                                    eventRequest
                                )
                            }
                        }
                    },
                    CommonErrorListener(context), EmptyResponse::class.java
                )
            )
            logRequest[0]?.let { requests.add(it) }
        }
    }

    override fun toString(): String {
        return "EventsQueue{" +
                "stashedEvents=" + stashedEvents +
                ", requests=" + requests +
                ", isConnected=" + isConnected +
                '}'
    }

    /**
     * Reads the current connection state before registering, so events sent before the first
     * callback still go out when already online.
     */
    init {
        networkChangesAggregator = NetworkChangesAggregatorImpl.getInstance()
        isConnected = networkChangesAggregator.isConnected
        networkChangesAggregator.addListener(this)
        requests = ArrayList<Request<*>>()
    }
}
