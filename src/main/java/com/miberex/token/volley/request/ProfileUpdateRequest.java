/*
 * Body of a profile update; only the three setters fill it, and a field never set stays null.
 */
package com.miberex.token.volley.request;

public class ProfileUpdateRequest {
    private String firstName;
    private String lastName;
    private String email;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
