package com.miberex.token.volley.response;

/**
 * The payment gateway page the WebView opens.
 */
public class PaymentUrlResponse {
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
