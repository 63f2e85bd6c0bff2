/*
 * Accumulates id and name pairs, keeping at most one entry per non-null device id.
 */
package com.miberex.token.volley.request;

import java.util.ArrayList;
import java.util.List;

public class EditDeviceNamesRequest {
    private List<SimpleDevice> devices = new ArrayList<>();

    public void addDevice(SimpleDevice device) {
        // Re-adding an id replaces the old entry and moves it to the end; e.g. adding (a,X),
        // (b,Y), then (a,Z) leaves [(b,Y), (a,Z)].
        if (devices.contains(device)) {
            devices.remove(device);
        }
        devices.add(device);
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }

    public void clear() {
        devices.clear();
    }

    public List<SimpleDevice> getDevices() {
        return devices;
    }

    public static class SimpleDevice {
        private String id;
        private String name;

        public SimpleDevice(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only the id, and a null id never equals anything, so devices without
            // ids are all kept as separate entries.
            return obj instanceof SimpleDevice && this.id != null && this.id.equals(((SimpleDevice) obj).id);
        }

        public String getId() {
            return id;

        }

        public String getName() {
            return name;
        }
    }
}
