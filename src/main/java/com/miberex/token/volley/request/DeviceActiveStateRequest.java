/*
 * Holds one active flag set at construction; no getter exposes it.
 */
package com.miberex.token.volley.request;

public class DeviceActiveStateRequest {
    private boolean active;

    public DeviceActiveStateRequest(boolean activate) {
        this.active = activate;
    }
}
