/*
 * Holds one verification code string set at construction, stored as given.
 */
package com.miberex.token.volley.request;

public class VerifyCodeRequest {
    private String code;

    public VerifyCodeRequest(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
