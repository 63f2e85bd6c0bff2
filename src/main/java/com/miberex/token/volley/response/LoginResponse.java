package com.miberex.token.volley.response;

import com.miberex.token.volley.model.UserBrief;

/**
 * Answer of sign-in, sign-up and device registration.
 */
public class LoginResponse {
    private UserBrief userBrief;

    public UserBrief getUserBrief() {
        return userBrief;
    }
}
