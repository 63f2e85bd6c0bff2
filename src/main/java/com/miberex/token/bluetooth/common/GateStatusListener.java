package com.miberex.token.bluetooth.common;

/**
 * Receives statuses read from the gate's response characteristic. onNotificationSet is called
 * once notifications on it are enabled.
 */
public interface GateStatusListener extends ErrorListener {
    void onNotificationSet();

    void onStatusReceived(Enums.GateStatus status);

    void onStatusReceived(Enums.GateStatus status, Integer unitId, Integer unitTime);
}
