/*
 * Carries one autoOpenGates flag, fixed in the constructor and read back through its getter.
 */
package com.miberex.token.volley.request;

public class SettingsUpdateRequest {
    private boolean autoOpenGates;

    public SettingsUpdateRequest(boolean autoOpenGates) {
        this.autoOpenGates = autoOpenGates;
    }

    public boolean isAutoOpenGates() {
        return autoOpenGates;
    }
}
