/*
 * Holds the old and new passwords, which Gson names old and new in JSON; no getters read them.
 */
package com.miberex.token.volley.request;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeRequest {

    @SerializedName("old")
    private String oldPassword;
    @SerializedName("new")
    private String newPassword;

    public PasswordChangeRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

}
