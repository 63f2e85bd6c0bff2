/*
 * Collects one logging session: start and end times, a unit name, a growing list of log lines, and
 * a UserData snapshot built once in the constructor from the caller's email, device fields and
 * settings. The nested UserData owns a Device and a Settings object, each created from the same
 * constructor arguments. The toString chain prints the session, user, device and settings, but
 * leaves out the log lines.
 */
package com.miberex.token.volley.model;

import java.util.ArrayList;
import java.util.List;

public class LogSession {
    private long startedAt, endedAt;
    private UserData userData;
    private String unitName;
    /**
     * Stays null until the first addLogString call, so a session with no lines has no list at all.
     */
    private List<String> logStrings;

    public LogSession(String email, String manufacturer, String model, String os, String osBuild, boolean autoOpenGate, String signalThreshold) {
        userData = new UserData(email, manufacturer, model, os, osBuild, autoOpenGate, signalThreshold);
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void addLogString(String string) {
        // Lazily creates the list with room for 50 entries; duplicates and nulls are appended as
        // given.
        if (logStrings == null)
            logStrings = new ArrayList<>(50);
        this.logStrings.add(string);
    }

    @Override
    public String toString() {
        return "LogSession{" +
                "startedAt=" + startedAt +
                ", endedAt=" + endedAt +
                ", userData=" + userData +
                ", unitName='" + unitName +
                '}';
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing LogSession.
     */
    class UserData {
        private String email;
        private Device device;
        private Settings settings;
        UserData(String email, String manufacturer, String model, String os, String osBuild, boolean autoOpenGate, String signalThreshold) {
            this.email = email;
            device = new Device(manufacturer, model, os, osBuild);
            settings = new Settings(autoOpenGate, signalThreshold);
        }

        /**
         * Separate from the top-level model Settings, which holds the threshold as an int.
         */
        public class Settings {
            private boolean autoOpen;
            private String signalThreshold;

            public Settings(boolean autoOpen, String signalThreshold) {
                this.autoOpen = autoOpen;
                this.signalThreshold = signalThreshold;
            }

            @Override
            public String toString() {
                return "Settings{" +
                        "autoOpen=" + autoOpen +
                        ", signalThreshold='" + signalThreshold + '\'' +
                        '}';
            }
        }

        public class Device {
            private String model;
            private String manufacturer;
            /**
             * The prefix is kept because the constructor appends the passed os, e.g. "11" gives
             * "Android 11" and a null os gives "Android null".
             */
            private String os = "Android ";
            private String build;

            public Device(String manufacturer, String model, String os, String build) {
                this.manufacturer = manufacturer;
                this.model = model;
                this.os += os;
                this.build = build;
            }

            @Override
            public String toString() {
                return "Device{" +
                        "model='" + model + '\'' +
                        ", manufacturer='" + manufacturer + '\'' +
                        ", os='" + os + '\'' +
                        ", build='" + build + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "UserData{" +
                    "email='" + email + '\'' +
                    ", device=" + device +
                    ", settings=" + settings +
                    '}';
        }
    }
}
