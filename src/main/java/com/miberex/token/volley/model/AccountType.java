/*
 * Three account kinds, each mapped by Gson to a lowercase JSON name.
 */
package com.miberex.token.volley.model;

import com.google.gson.annotations.SerializedName;

public enum AccountType {
    @SerializedName("facebook") FACEBOOK,
    @SerializedName("google") GOOGLE,
    @SerializedName("general") GENERAL
}
