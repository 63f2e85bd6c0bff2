/*
 * Holds an email and a language fixed at creation: en when the default locale language is en,
 * otherwise ar, so fr gives ar.
 */
package com.miberex.token.volley.request;

import java.util.Locale;

public class RestorePasswordRequest {
    private String email;
    private String lang = Locale.getDefault().getLanguage().equals("en") ? "en" : "ar";

    public void setEmail(String email) {
        this.email = email;
    }
}
