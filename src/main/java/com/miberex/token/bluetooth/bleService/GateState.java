package com.miberex.token.bluetooth.bleService;

import java.io.Serializable;

/**
 * What the gate screen shows: whether a gate is in range, connected, being opened or opened, and
 * the last message. error marks a message to be shown as an error dialog.
 */
public class GateState implements Serializable {

    private boolean inRange;
    private boolean connected;
    private boolean openingInProcess;
    private boolean opened;
    private boolean error;
    private String gateName;
    private String messageTitle;
    private String message;

    public GateState() {
    }

    /**
     * A copy, so a broadcast keeps the state of its moment.
     */
    public GateState(GateState other) {
        inRange = other.inRange;
        connected = other.connected;
        openingInProcess = other.openingInProcess;
        opened = other.opened;
        error = other.error;
        gateName = other.gateName;
        messageTitle = other.messageTitle;
        message = other.message;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }


    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isOpeningInProcess() {
        return openingInProcess;
    }

    public void setOpeningInProcess(boolean openingInProcess) {
        this.openingInProcess = openingInProcess;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }

    public boolean isError() {
        return error;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        messageTitle = null;
        error = false;
    }

    /**
     * A null title shows the app name.
     */
    public void setError(String title, String message) {
        this.message = message;
        messageTitle = title;
        error = true;
    }

    /**
     * The gate answered: it is connected and the opening attempt is over.
     */
    public void ready() {
        connected = true;
        openingInProcess = false;
    }

    /**
     * No gate at hand any more; a new search must find one before it can be opened.
     */
    public void disconnect() {
        inRange = false;
        connected = false;
        openingInProcess = false;
        opened = false;
    }

    @Override
    public String toString() {
        return "GateState{" +
                "inRange=" + inRange +
                ", connected=" + connected +
                ", openingInProcess=" + openingInProcess +
                ", opened=" + opened +
                ", error=" + error +
                ", gateName='" + gateName + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
