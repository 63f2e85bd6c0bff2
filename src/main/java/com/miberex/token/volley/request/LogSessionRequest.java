/*
 * Wraps a list of LogSession objects, keeping the caller's list reference rather than a copy.
 */
package com.miberex.token.volley.request;

import com.miberex.token.volley.model.LogSession;

import java.util.List;

public class LogSessionRequest {
    private List<LogSession> sessions;

    public LogSessionRequest(List<LogSession> sessions) {
        this.sessions = sessions;
    }
}
