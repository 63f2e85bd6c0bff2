package com.miberex.token.volley.request;

/**
 * A request object carrying the phone number a code is sent to.
 */
public class SendCodeRequest {
    private String phone;

    public SendCodeRequest(String phone) {
        // A null phone becomes an empty string, so getPhone never returns null.
        this.phone = phone == null ? "" : phone;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "SendCodeRequest{" +
                "phone='" + phone + '\'' +
                '}';
    }
}
