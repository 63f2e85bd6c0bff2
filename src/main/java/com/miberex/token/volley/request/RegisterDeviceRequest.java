/*
 * Device registration fields: the name is taken from EnvironmentUtils.getModel() when the object
 * is created, while the uuid and hardware id are set later.
 */
package com.miberex.token.volley.request;

import com.miberex.token.util.EnvironmentUtils;

public class RegisterDeviceRequest {
    private String uuid;
    private String deviceName = EnvironmentUtils.getModel();
    private String hardwareId;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }
}
