/*
 * Holds a token and a locale, both set once in the constructor, with a type that is always android
 * because only the constant initializes it.
 */
package com.miberex.token.volley.request;

import android.support.annotation.NonNull;

public class TokenRegisterRequest {
    private static final String REQUEST_TYPE = "android";
    /**
     * An instance field, unlike the static constant, so field-based serializers such as Gson
     * include it; nothing reassigns it.
     */
    private String type = REQUEST_TYPE;
    private String token;
    private String locale;

    public TokenRegisterRequest(@NonNull String token, @NonNull String locale) {
        this.token = token;
        this.locale = locale;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "TokenRegisterRequest{" +
                "type='" + type + '\'' +
                ", token='" + token + '\'' +
                ", locale='" + locale + '\'' +
                '}';
    }
}
