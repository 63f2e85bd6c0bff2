/*
 * Shows transactions for a date range in a paged list with swipe-to-refresh and a date-range
 * picker. afterViewInit sets up the toolbar and refresh listener, fills in default dates when none
 * were restored, and calls loadTransactionList. That method builds a query of epoch seconds plus
 * locale and a new PagingScrollListener, which fetches pages and feeds them into a
 * TransactionAdapter. Picking a new range clears the adapter and reloads, while a swipe resets the
 * current listener. fromDate and toDate survive recreation; the adapter and listener are rebuilt.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.adapters.SimpleDividerItemDecoration;
import com.miberex.token.adapters.TransactionAdapter;
import com.miberex.token.adapters.paging.PagingScrollListener;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.API;
import com.miberex.token.volley.LocaleParameterUtil;
import com.miberex.token.volley.queries.TransactionsQuery;
import com.miberex.token.volley.response.TransactionsResponse;

import java.util.Calendar;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transaction_list)
@OptionsMenu(R.menu.menu_transaction_list)
public class TransactionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code that ties the picker's result to dateRangePicked.
     */
    static final int REQUEST_CODE_PICK_DATE_RANGE = 1;
    /**
     * Range bounds in epoch milliseconds; a fromDate of 0 means no range has been set or restored
     * yet.
     */
    @InstanceState
    protected long fromDate;
    @InstanceState
    protected long toDate;

    /**
     * Current pager; it is replaced on each load, and the old one is detached first.
     */
    private PagingScrollListener pagingScrollListener;
    /**
     * Null until the first page of the current range arrives; onEndLoading checks for null to
     * decide whether to create and attach it.
     */
    private TransactionAdapter transactionAdapter;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.transaction_list)
    protected RecyclerView recyclerView;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;

    @ViewById(R.id.text_placeholder)
    protected TextView textPlaceholder;

    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @AfterViews
    protected void afterViewInit() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);
        refreshLayout.setOnRefreshListener(this);
        // The dates must be set before loading, because the query reads them. Dates restored
        // after recreation are kept.
        if (fromDate == 0) {
            setDefaultDates();
        }

        loadTransactionList();

    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        onBackPressed();
    }

    @OptionsItem(R.id.pick_date)
    protected void pickDateButtonClicked() {
        // Passes the current range so the picker can start from it; the chosen range comes back
        // through dateRangePicked.
        PickDateActivity_.intent(this)
                .fromDate(fromDate)
                .toDate(toDate)
                .startForResult(REQUEST_CODE_PICK_DATE_RANGE);
    }

    @OnActivityResult(REQUEST_CODE_PICK_DATE_RANGE)
    protected void dateRangePicked(int resultCode,
                                   @OnActivityResult.Extra(PickDateActivity.RESULT_FROM_DATE) long fromDate,
                                   @OnActivityResult.Extra(PickDateActivity.RESULT_TO_DATE) long toDate) {
        // A cancelled pick changes nothing. Clearing the adapter makes the next first page create
        // and attach a new one in place of the old range's rows.
        if (resultCode == Activity.RESULT_OK) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            transactionAdapter = null;
            loadTransactionList();
        }
    }

    /**
     * For a current day D, the range runs from D minus one month at 00:00:00.000 to D plus seven
     * days at 23:59:59.000, in the device's time zone.
     */
    private void setDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed once here and stay zero for fromDate, because the same calendar
        // is reused below.
        calendar.set(Calendar.MILLISECOND, 0);
        // end of today plus one week
        toDate = calendar.getTimeInMillis() + DateUtils.WEEK_IN_MILLIS;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Month arithmetic keeps the day of month and clamps it when the earlier month is shorter.
        calendar.add(Calendar.MONTH, -1);
        fromDate = calendar.getTimeInMillis();
    }

    private void loadTransactionList() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The API takes whole seconds; integer division drops the milliseconds, e.g. 1700000000999
        // becomes 1700000000.
        parameters.put("from", String.valueOf(fromDate / 1000));
        parameters.put("to", String.valueOf(toDate / 1000));
        TransactionsQuery query = new TransactionsQuery(parameters);
        // Locale goes into the query's own parameter map after the query is built.
        query.getParams().put("locale",
                LocaleParameterUtil.getLocaleParameter(this));

        // A new layout manager is set on each load because the pager below is built around this
        // exact instance.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A picked range loads again: the list keeps one divider, and the old range's listener
        // stops loading pages into it.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        if (pagingScrollListener != null) {
            recyclerView.removeOnScrollListener(pagingScrollListener);
            // Volley's cancelAll drops queued requests whose tag equals the old listener.
            App.getQueue().cancelAll(pagingScrollListener);
        }
        pagingScrollListener = new PagingScrollListener<TransactionsResponse>(
                this, linearLayoutManager, API.GET_TRANSACTIONS, query,
                TransactionsResponse.class) {
            @Override
            public void onBeginLoading(boolean isReset) {
                if (isReset) //user swipe to refresh
                    progressBar.setVisibility(View.GONE);
                else {
                    // On a normal load the spinner shows only while the list is empty, so fetching
                    // later pages does not cover rows already shown.
                    if (transactionAdapter == null || transactionAdapter.getItemCount() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                textPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onEndLoading(TransactionsResponse result) {
                super.onEndLoading(result);
                progressBar.setVisibility(View.GONE);
                // The first page creates the adapter and attaches it; a refreshed first page
                // replaces its rows. Later pages append to it.
                if (transactionAdapter == null) {
                    transactionAdapter = new TransactionAdapter(TransactionListActivity.this);
                    transactionAdapter.addItems(result.getTransactions());
                    recyclerView.setAdapter(transactionAdapter);
                } else if (getQuery().getOffset() == 0) {
                    transactionAdapter.setItems(result.getTransactions());
                } else {
                    transactionAdapter.addItems(result.getTransactions());
                }
                // The placeholder shows only when the range has no rows at all, e.g. a first page
                // with zero transactions.
                textPlaceholder.setVisibility(transactionAdapter.getItemCount() == 0 ?
                        View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // A failure keeps any rows already shown; the placeholder appears only when
                // nothing has loaded.
                if (transactionAdapter == null || transactionAdapter.getItemCount() == 0)
                    textPlaceholder.setVisibility(View.VISIBLE);
            }
        };
        pagingScrollListener.setRefreshLayout(refreshLayout);
        // The first page is requested right away instead of waiting for a scroll.
        pagingScrollListener.refresh();
        recyclerView.addOnScrollListener(pagingScrollListener);
    }

    @Override
    public void onRefresh() {
        // The true flag marks a reset, which onBeginLoading treats as a swipe, so the progress bar
        // stays hidden.
        pagingScrollListener.refresh(true);
    }
}
