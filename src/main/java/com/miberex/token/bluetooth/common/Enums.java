package com.miberex.token.bluetooth.common;

public class Enums {

    /**
     * Status byte sent by the gate in reply to the authentication command. NONE stands for no or
     * an unknown answer.
     */
    public enum GateStatus {
        NONE(0),
        SUCCESS(1),
        INSUFFICIENT_BALANCE_GATE_IS_OPEN(2),
        INSUFFICIENT_BALANCE_GATE_IS_CLOSED(3),
        TECHNICAL_ISSUE(4),
        BASE_IS_NOT_UPDATED(5),
        NO_OPEN_SESSION(6),
        USER_NOT_FOUND(7),
        UUID_NOT_FOUND(8),
        GATE_IS_BUSY(9),
        GATE_IS_DISABLED(10),
        NO_PLACES_IN_THE_PARKING(11),
        SESSION_IS_ALREADY_OPEN(12);

        private final int code;

        GateStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static GateStatus getByCode(int code) {
            for (GateStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return NONE;
        }
    }
}
