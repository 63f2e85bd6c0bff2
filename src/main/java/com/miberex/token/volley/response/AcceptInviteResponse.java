package com.miberex.token.volley.response;

/**
 * Names the parking the accepted invite code gives access to.
 */
public class AcceptInviteResponse {
    private String receiverName;

    public String getReceiverName() {
        return receiverName;
    }
}
