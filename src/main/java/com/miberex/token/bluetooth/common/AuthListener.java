package com.miberex.token.bluetooth.common;

/**
 * Receives the gate's answer to the authentication command. The three-argument form carries the
 * two values of an extended (9-byte) reply.
 */
public interface AuthListener extends ErrorListener {
    void onAuthResponse(Enums.GateStatus gateStatus);

    void onAuthResponse(Enums.GateStatus gateStatus, Integer unitId, Integer unitTime);
}
