/*
 * getParams returns the same mutable map on every call, so callers can add parameters to it.
 */
package com.miberex.token.volley.queries;

import java.util.HashMap;

public class SimplePageQuery extends PageQuery {

    private HashMap<String, String> map = new HashMap<>();

    @Override
    public HashMap<String, String> getParams() {
        return map;
    }
}
