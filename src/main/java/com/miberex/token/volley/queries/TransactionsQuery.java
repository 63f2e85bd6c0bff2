package com.miberex.token.volley.queries;

import java.util.HashMap;

/**
 * Keeps the given map (from, to in seconds) as its live parameters.
 */
public class TransactionsQuery extends PageQuery {
    private HashMap<String, String> params;

    public TransactionsQuery(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
