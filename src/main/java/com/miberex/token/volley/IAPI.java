/*
 * Describes a request target as a Volley method code and a path; the with methods return a target
 * carrying parameters, query or paging.
 */
package com.miberex.token.volley;

import java.util.HashMap;

/**
 * Interface of API urls.
 */
public interface IAPI {
    String getPath();
    int getMethod();
    IAPI withParam(String param);
    IAPI withParam(int param);
    IAPI withParams(String param1, String param2);
    IAPI withQuery(HashMap<String, String> query);
    IAPI withPager(int start, int count);
    IAPI withExtraUrlParam(String query);
}
