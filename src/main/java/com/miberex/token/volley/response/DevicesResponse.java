/*
 * One page of the account's devices; the count is 0 when the body carries no device list.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.Device;

import java.util.List;

public class DevicesResponse extends ListResponse {
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public int getItemsCount() {
        return devices == null ? 0 : devices.size();
    }
}
