/*
 * Turns two app-defined broadcasts into callbacks. A gate-status intent carries a serializable
 * GateState and a log intent carries a string, and each is routed to the BleCallbackListener given
 * at construction. getIntentFilter supplies the matching filter, so the receiver must be
 * registered with it to get either action.
 */
package com.miberex.token.bluetooth.bleService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class BleReceiver extends BroadcastReceiver {

    public static final String KEY_GATE_STATUS = "app.extra_status";
    public static final String ACTION_GATE_STATUS = "app.action_device_ready";

    public static final String KEY_LOG_STATUS = "app.extra_log";
    public static final String ACTION_LOG_STATUS = "app.action_log";

    private final BleCallbackListener listener;

    public BleReceiver(BleCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent !=null){
            // Any action other than the two constants falls through the switch and is ignored.
            switch (intent.getAction()){
                case ACTION_GATE_STATUS :
                    // The status travels as a Serializable extra under KEY_GATE_STATUS and is cast
                    // back to GateState.
                    GateState gateState =(GateState) intent.getSerializableExtra(KEY_GATE_STATUS);
                    Log.d("BleREceiver",gateState.toString());
                    // With no listener the status is still logged, but the callback is dropped.
                    if (listener != null)
                        listener.onGateStatus(gateState);
                    break;
                case ACTION_LOG_STATUS :
                    String log = intent.getStringExtra(KEY_LOG_STATUS);
                    if (listener != null)
                        listener.onLogData(log);
                    break;
            }
        }
    }

    /**
     * Builds a fresh filter on each call, listing exactly the two actions onReceive handles.
     */
    public static IntentFilter getIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATE_STATUS);
        intentFilter.addAction(ACTION_LOG_STATUS);
        return intentFilter;
    }

    /**
     * Callbacks for the two broadcast kinds; onLogData gets null if the intent has no log extra.
     */
    public interface BleCallbackListener{

        void onGateStatus(GateState gateState);

        void onLogData(String data);
    }
}
