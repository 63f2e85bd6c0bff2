/*
 * The receivers list as one answer; unlike the paged responses it reports no item count.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.Receiver;

import java.util.List;

public class ReceiversResponse {
    private List<Receiver> receivers;

    public List<Receiver> getReceivers() {
        return receivers;
    }
}
