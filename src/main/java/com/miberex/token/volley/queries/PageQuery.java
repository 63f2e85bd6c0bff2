package com.miberex.token.volley.queries;

import java.util.HashMap;

/**
 * Query parameters of a paged list plus its offset and limit. getParam gives the path argument
 * of the API, null when it takes none.
 */
public abstract class PageQuery {
    private int offset;
    private int limit;

    public abstract HashMap<String, String> getParams();

    public String getParam() {
        return null;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
