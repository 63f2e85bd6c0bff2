/*
 * Loads a list page by page through Volley as a RecyclerView is scrolled. onScrolled calls
 * loadData once the last item is in view during a downward scroll and no request is pending.
 * loadData sets the query's offset to currentPage times visibleThreshold and its limit to
 * visibleThreshold, then builds a RestRequest tagged with this listener and puts it on the app
 * queue. The success callback clears loading and passes the result to onEndLoading; after a
 * non-null result it advances currentPage and allows further pages only if a full page came back.
 * refresh starts again from page zero, and subclasses receive results by overriding onEndLoading
 * and onError.
 */
package com.miberex.token.adapters.paging;

import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.activities.BaseActivity;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.IAPI;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.queries.PageQuery;
import com.miberex.token.volley.response.ListResponse;

public abstract class PagingScrollListener<T extends ListResponse> extends RecyclerView.OnScrollListener {

    public static final int PAGE_SIZE = 15;
    /**
     * Changed by every loadData call, which overwrites its offset and limit before each request.
     */
    protected PageQuery query;
    protected IAPI apiMethod;
    /**
     * Request body handed to RestRequest; null when the listener is built through a constructor
     * without it.
     */
    protected Object jsonRequest;
    private BaseActivity activity;
    private LinearLayoutManager layoutManager;
    private Class<T> clazz;
    /**
     * Serves as the page size: it is both the request limit and the item count that means another
     * page may exist. With the default PAGE_SIZE, offsets run 0, 15, 30.
     */
    private int visibleThreshold = PAGE_SIZE;
    /**
     * Number of pages loaded since the last refresh. It advances only on a non-null response, so
     * after an error or a null response the next load asks for the same offset.
     */
    private int currentPage;
    private int previousTotal;
    /**
     * True from the start of loadData until a response or error arrives; onScrolled checks it so
     * repeated scroll events do not queue more loads.
     */
    private boolean loading;
    /**
     * Set to false when a page comes back short; loadData then does nothing until a refresh sets
     * it to true again.
     */
    private boolean hasMore = true;

    @Nullable
    private SwipeRefreshLayout refreshLayout;

    public PagingScrollListener(BaseActivity activity, LinearLayoutManager layoutManager, IAPI apiMethod, Object jsonRequest, PageQuery query, Class<T> tClass) {
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.apiMethod = apiMethod;
        this.jsonRequest = jsonRequest;
        this.query = query;
        this.clazz = tClass;
    }

    public PagingScrollListener(BaseActivity activity, LinearLayoutManager layoutManager, IAPI apiMethod, PageQuery query, Class<T> tClass) {
        this(activity, layoutManager, apiMethod, null, query, tClass);
    }

    /**
     * Only this constructor sets a custom page size; the others keep PAGE_SIZE.
     */
    public PagingScrollListener(BaseActivity activity, LinearLayoutManager layoutManager, IAPI apiMethod, PageQuery query, Class<T> tClass, int visibleThreshold) {
        this(activity, layoutManager, apiMethod, query, tClass);
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load needs a downward scroll (dy > 0), a non-empty list and the last item in view. For
        // example, with 15 items, the first visible at 10 and 5 children shown, 10 + 5 >= 15 loads
        // the next page.
        if (loading) {
            if (totalItemCount > previousTotal) {
                previousTotal = totalItemCount;
            }
        } else if (dy > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            // End has been reached
            loadData(false);
        }


    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean showLoader) {
        // loadData overwrites these zeros. They remain only if loadData returns early because
        // apiMethod or query is null.
        query.setOffset(0);
        query.setLimit(0);
        currentPage = 0;
        hasMore = true;
        loadData(showLoader);
    }

    /**
     * Swaps in a different query and starts again at offset zero; a null query makes loadData
     * return without loading.
     */
    public void refresh(PageQuery newQuery) {
        this.query = newQuery;
        currentPage = 0;
        hasMore = true;
        loadData(false);
    }

    @Nullable
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshLayout(@Nullable SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void onBeginLoading(boolean showLoader) {
        if (refreshLayout != null) {
            // setRefreshing is posted to the view's message queue rather than called directly, so
            // it runs later on the UI thread.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });

        }
    }

    /**
     * Runs before the null check in the success callback, so the spinner stops even for a null
     * response; subclasses override it to consume the page.
     */
    public void onEndLoading(T response) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void onError(VolleyError error) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void loadData(boolean showLoader) {
        if (!hasMore) {
            return;
        }
        if (apiMethod == null || query == null) {

            return;
        }
        loading = true;
        // The offset comes from the page count: page 2 with a limit of 15 asks for items 30 to 44.
        query.setLimit(visibleThreshold);
        query.setOffset(currentPage * visibleThreshold);
        onBeginLoading(showLoader);

        IAPI api = apiMethod
                .withQuery(query.getParams())
                .withPager(
                        query.getOffset(),
                        query.getLimit()
                );

        // Extra parameter from the query, added only when present.
        if (query.getParam() != null) {
            api = api.withParam(query.getParam());
        }

        Request<?> request = new RestRequest<>(
                api,
                jsonRequest,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        loading = false;
                        onEndLoading(response);
                        // With a null response, currentPage and hasMore keep their values, so the
                        // next scroll retries the same offset.
                        if (response == null) {
                            return;
                        }
                        // A full page means more may follow: with 15 per page, 15 items keeps
                        // loading enabled and 9 items stops it.
                        hasMore = response.getItemsCount() >= visibleThreshold;
                        currentPage++;

                    }
                },
                new CommonErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The common listener handles the error first. The page count is not
                        // advanced, so a later load repeats this offset.
                        super.onErrorResponse(error);
                        loading = false;
                        PagingScrollListener.this.onError(error);
                    }
                },
                clazz
        ).setTag(this);

        // Any earlier request tagged with this listener is cancelled before the new one is queued,
        // so a refresh replaces a pending page load rather than racing it.
        App.getQueue().cancelAll(this);
        App.getQueue().add(request);
    }

    /**
     * Returns the live query object, whose offset and limit loadData keeps changing.
     */
    public PageQuery getQuery() {
        return query;
    }
}
