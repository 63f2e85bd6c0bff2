package com.miberex.token.volley.response;

/**
 * The server's error body, {"code":int,"message":str}. Made by hand with a message only, its code
 * stays 0, which ServerErrors shows as the message itself.
 */
public class BaseResponse {
    private int code;
    private String message;

    public BaseResponse(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
