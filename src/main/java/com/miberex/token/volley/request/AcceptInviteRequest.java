/*
 * Carries a single invite code set once in the constructor; @NonNull is an annotation only, not a
 * runtime check.
 */
package com.miberex.token.volley.request;

import android.support.annotation.NonNull;

public class AcceptInviteRequest {
    private String inviteCode;

    public AcceptInviteRequest(@NonNull String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
