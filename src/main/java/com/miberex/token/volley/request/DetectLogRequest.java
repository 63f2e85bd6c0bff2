/*
 * Serializable pair of a unit id and a device type, both set once in the constructor.
 */
package com.miberex.token.volley.request;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetectLogRequest implements Serializable {

    /**
     * Gson writes these fields under the capitalized names UnitID and DeviceType.
     */
    @SerializedName("UnitID")
    private String unitId;

    @SerializedName("DeviceType")
    private String deviceType;

    public DetectLogRequest(@NonNull String unitId, @NonNull String deviceType) {
        this.unitId = unitId;
        this.deviceType = deviceType;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
