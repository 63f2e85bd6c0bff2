package com.miberex.token.volley.response;

/**
 * A page of items; PagingScrollListener takes a page shorter than it asked for as the last.
 */
public abstract class ListResponse {
    public abstract int getItemsCount();
}
