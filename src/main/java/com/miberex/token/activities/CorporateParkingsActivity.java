/*
 * Shows the user's corporate parking accesses in a paged, pull-to-refresh list and lets the user
 * redeem invite codes. initAfterViews sets up the toolbar and a PagingScrollListener that loads
 * CorpParkingsResponse pages from API.GET_CORP_PARKINGS. Its callbacks switch between the progress
 * bar, the list and the empty-state layout. Codes come from the inviteCode extra or from
 * ParkingInviteDialog, and verifyInvite posts them to API.POST_INVITE. On success it shows a
 * message whose OK button refreshes the list and closes the invite dialog.
 */
package com.miberex.token.activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.adapters.CorpParkingsAdapter;
import com.miberex.token.adapters.SimpleDividerItemDecoration;
import com.miberex.token.adapters.paging.PagingScrollListener;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.fragments.dialog.ParkingInviteDialog;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.LocaleParameterUtil;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.queries.SimplePageQuery;
import com.miberex.token.volley.request.AcceptInviteRequest;
import com.miberex.token.volley.response.AcceptInviteResponse;
import com.miberex.token.volley.response.CorpParkingsResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_corp_parkings_list)
public class CorporateParkingsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.recycler_parkings_list)
    RecyclerView recyclerView;
    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.layout_empty_parkings)
    ViewGroup emptyParkingsLayout;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.btnAdd)
    FloatingActionButton addParkingButton;

    /**
     * Null when the activity was started without a code; cleared once an invite is accepted.
     */
    @Extra
    String inviteCode;

    /**
     * Stays null until the first page arrives; the loading callbacks treat null as an empty list.
     */
    private CorpParkingsAdapter parkingsAdapter;
    private PagingScrollListener pagingScrollListener;
    private ParkingInviteDialog inviteDialog;

    @AfterViews
    void initAfterViews() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);
        refreshLayout.setOnRefreshListener(this);

        // This runs before verifyInvite, so pagingScrollListener exists by the time an accept
        // dialog's OK button refreshes it.
        loadParkingsList();

        addParkingButton.setOnClickListener(v -> showCodeActivationDialog());
        // A code handed in by an invite link is verified at once.
        if (inviteCode != null) {
            verifyInvite(inviteCode);
        }
    }

    private void loadParkingsList() {
        // Every call adds another divider decoration and scroll listener, so it is called only
        // once, from initAfterViews.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        SimplePageQuery query = new SimplePageQuery();
        // The locale parameter is set once on the shared query and is sent with every page
        // request.
        query.getParams().put("locale", LocaleParameterUtil.getLocaleParameter(this));
        pagingScrollListener = new PagingScrollListener<CorpParkingsResponse>(this, llm, API.GET_CORP_PARKINGS, query, CorpParkingsResponse.class) {
            @Override
            public void onBeginLoading(boolean pullToRefresh) {
                // A swipe refresh shows the SwipeRefreshLayout's own spinner, so the progress bar
                // is hidden. Otherwise the bar appears only while no rows are shown, so loading a
                // later page does not cover the list.
                if (pullToRefresh) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (parkingsAdapter == null || parkingsAdapter.getItemCount() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                // The empty layout is hidden during every load; onEndLoading or onError decides
                // again once the load finishes.
                emptyParkingsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onEndLoading(CorpParkingsResponse listResponse) {
                super.onEndLoading(listResponse);
                progressBar.setVisibility(View.GONE);

                // The adapter is created and attached on the first response. A refreshed first
                // page replaces the rows; later pages are appended to the same adapter.
                if (parkingsAdapter == null) {
                    parkingsAdapter = new CorpParkingsAdapter();
                    parkingsAdapter.addItems(listResponse.getReceiverAccesses());
                    recyclerView.setAdapter(parkingsAdapter);
                } else if (getQuery().getOffset() == 0) {
                    parkingsAdapter.setItems(listResponse.getReceiverAccesses());
                } else {
                    parkingsAdapter.addItems(listResponse.getReceiverAccesses());
                }

                // For example, a first response with no receiver accesses leaves the adapter with
                // 0 items, so the empty layout is shown.
                emptyParkingsLayout.setVisibility(parkingsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressBar.setVisibility(View.GONE);
                // On error, rows already loaded stay visible; the empty layout appears only when
                // nothing is shown.
                if (parkingsAdapter == null || parkingsAdapter.getItemCount() == 0) {
                    emptyParkingsLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        // The swipe layout is attached before the first refresh starts, and the scroll listener is
        // added only after that refresh has begun.
        pagingScrollListener.setRefreshLayout(refreshLayout);
        pagingScrollListener.refresh();
        recyclerView.addOnScrollListener(pagingScrollListener);
    }

    private void verifyInvite(String code) {
        // The dialog is dismissed either in the success callback or by the CommonErrorListener it
        // is handed to.
        ProgressDialog progressDialog = showProgressDialog(R.string.progress_verifying_invite);

        AcceptInviteRequest request = new AcceptInviteRequest(code);
        App.getQueue().add(new RestRequest<>(API.POST_INVITE, request, response -> {
            progressDialog.dismiss();
            new MessageDialog()
                    .cancelable(false)
                    .okListener(v -> {
                        // Reloads the list so the new access appears, then closes the code-entry
                        // dialog if one is open.
                        pagingScrollListener.refresh();
                        dismissDialog();
                    })
                    .title(R.string.title_corporate_access)
                    .message(this.getString(R.string.msg_corporate_access_granted, response.getReceiverName()))
                    .show(getFragmentManager());

            // Only a successful accept clears the code; a failed request leaves it set.
            inviteCode = null;
        }, new CommonErrorListener(this).with(progressDialog), AcceptInviteResponse.class));
    }

    private void showCodeActivationDialog() {
        // Closes any earlier invite dialog, so at most one is tracked at a time.
        dismissDialog();
        inviteDialog = new ParkingInviteDialog().setDismissListener(dialog -> {
            // Hides the keyboard 333 ms after the dialog closes, posted through a Handler on the
            // current thread's looper.
            new Handler().postDelayed(() -> KeyboardUtils.hideSoftKeyboard(CorporateParkingsActivity.this), 333);
        });
        // A code the user enters in the dialog is passed to verifyInvite.
        inviteDialog.show(getSupportFragmentManager(), this::verifyInvite);
    }

    private void dismissDialog() {
        if (inviteDialog != null) {
            inviteDialog.dismissAllowingStateLoss();
            inviteDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture; passing true marks the reload as a pull-to-refresh.
        pagingScrollListener.refresh(true);
    }
}
