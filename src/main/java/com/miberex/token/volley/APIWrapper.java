/*
 * Builds a request path from an API constant plus per-request settings: positional parameters
 * formatted into the path, then a query string and paging parameters appended after it. Each
 * setter changes this instance and returns it for chaining, and getPath assembles the result anew
 * on every call.
 */
package com.miberex.token.volley;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class APIWrapper implements IAPI {
    private int method;
    private String path;
    private String query;
    private String pager;
    private String param1;
    private String param2;

    public APIWrapper(API api) {
        // Starting empty lets getPath concatenate query and pager without null checks.
        this.query = "";
        this.pager = "";

        this.method = api.getMethod();
        this.path = api.getPath();
    }

    @Override
    public String getPath() {
        // Example: path "/payment/%s/details" with param1 "42" gives "/payment/42/details" plus
        // query and pager; param2 set without param1 is ignored.
        if (param1 != null && param2 != null) {
            return getPath(param1, param2);
        }
        else if (param1 != null) {
            return getPath(param1);
        }
        return path + query + pager;
    }

    @Override
    public int getMethod() {
        return method;
    }

    public String getPath(String param) {
        return String.format(path, param) + query + pager;
    }

    public String getPath(String param1, String param2) {
        return String.format(path, param1, param2) + query + pager;
    }

    @Override
    public IAPI withParam(String param) {
        this.param1 = param;
        return this;
    }

    @Override
    public IAPI withParam(int param) {
        this.param1 = String.valueOf(param);
        return this;
    }

    @Override
    public IAPI withExtraUrlParam(String query) {
        // Replaces any query built by withQuery, and is appended as given, with no encoding or
        // added '?'.
        this.query = query;
        return this;
    }

    @Override
    public IAPI withParams(String param1, String param2) {
        this.param1 = param1;
        this.param2 = param2;
        return this;
    }

    @Override
    public IAPI withQuery(HashMap<String, String> query) {
        // Example: {"lat":"1","lng":"2"} gives "?lat=1&lng=2" in HashMap iteration order, with
        // keys and values URL-encoded as UTF-8.
        if (query == null || query.size() == 0) {
            this.query = "";
        } else {
            try {
                StringBuilder options = new StringBuilder();
                options.append('?');
                boolean isFirst = true;
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        options.append('&');
                    }
                    options.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                    options.append('=');
                    options.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                }
                this.query = options.toString();
            } catch (UnsupportedEncodingException e) {
                // On this exception the previously stored query stays in place.
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public IAPI withPager(int start, int count) {
        // The separator depends on the query present now, so withQuery must run before withPager;
        // with no query, start 0 and count 20 give "?offset=0&limit=20".
        if (TextUtils.isEmpty(query)) {
            pager = String.format("?offset=%d&limit=%d", start, count);
        } else {
            // With query "?lat=1", start 0 and count 20 append "&offset=0&limit=20".
            pager += String.format("&offset=%d&limit=%d", start, count);
        }
        return this;
    }
}
