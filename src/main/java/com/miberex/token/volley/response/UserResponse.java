/*
 * Holds the profile of the user from the server's answer.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.Profile;

public class UserResponse {
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
