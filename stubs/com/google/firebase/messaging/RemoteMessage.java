// Stand-in for Firebase Cloud Messaging (not served in a version that fits): a received push with its key-value data.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * A push carrying the given data, as the messaging service would deliver it.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * A fresh copy on each call, so a reader may change it.
     */
    public Map<String, String> getData() {
        return new HashMap<>(data);
    }
}
