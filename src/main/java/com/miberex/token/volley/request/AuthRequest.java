package com.miberex.token.volley.request;

import java.io.Serializable;

/**
 * Body of every sign-in and sign-up call; each sends only the fields set (Gson leaves nulls out).
 * A social sign-in carries the provider's token, and the same object later gets the verified
 * phone code and the profile for sign-up. Serializable so that a fragment's arguments can keep it.
 */
public class AuthRequest implements Serializable {
    private String email;
    private String password;
    private String code;
    private String firstName;
    private String lastName;
    private String token;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
