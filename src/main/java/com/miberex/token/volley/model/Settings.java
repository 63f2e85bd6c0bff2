/*
 * Bean for two user settings: whether gates open automatically and an integer signal threshold;
 * both default to false and 0 until set.
 */
package com.miberex.token.volley.model;

public class Settings {
    private boolean autoOpenGates;
    private int androidSignalThreshold;

    public boolean isAutoOpenGates() {
        return autoOpenGates;
    }

    public void setAutoOpenGates(boolean autoOpenGates) {
        this.autoOpenGates = autoOpenGates;
    }

    public int getAndroidSignalThreshold() {
        return androidSignalThreshold;
    }

    public void setAndroidSignalThreshold(int androidSignalThreshold) {
        this.androidSignalThreshold = androidSignalThreshold;
    }
}
