/*
 * Shows the account's devices in a paged, swipe-to-refresh list and lets the user rename them or
 * switch each one on or off. Once the views are bound, initViews calls loadDevicesList. Its
 * PagingScrollListener fetches the pages and creates the adapter from the first successful one.
 * The mode field is kept across recreation and decides which toolbar item shows, how the adapter
 * renders its rows and which icon the up button uses. Renames and on/off switches are sent as
 * separate PATCH requests on the shared Volley queue, each behind a progress dialog, and the
 * adapter is updated once the server answers.
 */
package com.miberex.token.activities;

import android.app.ProgressDialog;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.adapters.DevicesAdapter;
import com.miberex.token.adapters.SimpleDividerItemDecoration;
import com.miberex.token.adapters.paging.PagingScrollListener;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.Device;
import com.miberex.token.volley.queries.SimplePageQuery;
import com.miberex.token.volley.request.DeviceActiveStateRequest;
import com.miberex.token.volley.request.EditDeviceNamesRequest;
import com.miberex.token.volley.response.DevicesResponse;
import com.miberex.token.volley.response.EmptyResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_devices)
@OptionsMenu(R.menu.menu_devices)
public class DevicesActivity extends BaseActivity
        implements DevicesAdapter.Listener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first page of devices arrives. Several methods check it for null so
     * that nothing acts on the list before then.
     */
    private DevicesAdapter adapter;

    /**
     * Created once in loadDevicesList and reused by onRefresh, so scrolling and swipe-to-refresh
     * load through the same pager.
     */
    private PagingScrollListener pagingScrollListener;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @ViewById(R.id.progressbar)
    protected ContentLoadingProgressBar progressBar;
    @ViewById(R.id.refresh_layout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.text_placeholder)
    protected TextView textPlaceholder;

    // 1 = read-only list, 2 = editing device names
    @InstanceState
    protected int mode = DevicesAdapter.MODE_NORMAL;

    /**
     * Runs only after the views are bound. A restored mode is already set by then, so the adapter
     * built later starts in that mode.
     */
    @AfterViews
    protected void initViews() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);
        refreshLayout.setOnRefreshListener(this);
        loadDevicesList();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the edit and save items is visible, chosen by mode. switchToMode calls
        // invalidateOptionsMenu so that this runs again after each change.
        menu.findItem(R.id.edit).setVisible(mode == DevicesAdapter.MODE_NORMAL);
        menu.findItem(R.id.save).setVisible(mode == DevicesAdapter.MODE_EDIT);
        return super.onPrepareOptionsMenu(menu);
    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        onBackPressed();
    }

    @OptionsItem(R.id.edit)
    protected void editButtonClicked() {
        switchToMode(DevicesAdapter.MODE_EDIT);
    }

    @OptionsItem(R.id.save)
    protected void saveButtonClicked() {
        KeyboardUtils.hideSoftKeyboard(this);
        saveDevices();
    }

    /**
     * Does nothing until the adapter exists, so the edit item has no effect before the first page
     * loads. Otherwise it updates mode, the menu, the rows and the up icon together: a back arrow
     * in normal mode and a close icon in edit mode.
     */
    private void switchToMode(int mode) {
        if(adapter != null) {
            this.mode = mode;
            invalidateOptionsMenu();
            adapter.setMode(mode, true);
            getSupportActionBar().setHomeAsUpIndicator(
                    mode == DevicesAdapter.MODE_NORMAL ? R.drawable.ic_back_button : R.drawable.ic_close);
        }
    }

    /**
     * Sends only the names the adapter reports as edited. If there are none, no request is made
     * and the screen stays in edit mode. On success the screen returns to normal mode and the
     * adapter applies the new names.
     */
    private void saveDevices() {
        EditDeviceNamesRequest request = adapter.getEditedDevices();
        if(request.getDevices().size() > 0) {

            ProgressDialog pd = showProgressDialog();
            App.getQueue().add(new RestRequest<>(API.PATCH_DEVICE_NAMES, request,
                    new Response.Listener<EmptyResponse>() {
                        @Override
                        public void onResponse(EmptyResponse response) {
                            pd.dismiss();
                            switchToMode(DevicesAdapter.MODE_NORMAL);
                            adapter.updateNames();
                        }
                    }, new CommonErrorListener(this) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }.with(pd), EmptyResponse.class));
        }
    }

    /**
     * Runs only from onEndLoading on the first successful page. By then loadDevicesList has
     * already set the layout manager, so this only attaches the adapter in the current mode.
     */
    private void initRecyclerView() {
        adapter = new DevicesAdapter();
        adapter.setMode(mode, false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // loadDevicesList has already added the divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
    }

    /**
     * Sets up the list and its pager, then starts the first fetch with refresh(). The scroll
     * listener is attached afterwards so that scrolling can load later pages.
     */
    private void loadDevicesList() {
        progressBar.show();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        pagingScrollListener = new PagingScrollListener<DevicesResponse>(
                this, layoutManager, API.GET_DEVICES, new SimplePageQuery(), DevicesResponse.class) {
            @Override
            public void onBeginLoading(boolean isRefresh) {
                // During a refresh the central bar stays hidden. Otherwise it shows only while the
                // list is still empty, so loading an extra page below existing rows does not cover
                // them.
                if(isRefresh) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if(adapter == null || adapter.getItemCount() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                textPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onEndLoading(DevicesResponse response) {
                super.onEndLoading(response);
                progressBar.hide();

                // The placeholder shows only when this page is empty and is the first (it replaces
                // the list) or nothing is listed yet. An empty later page keeps the rows visible.
                boolean isEmpty = (response.getDevices() == null || response.getDevices().isEmpty())
                        && (adapter == null || adapter.getItemCount() == 0 || getQuery().getOffset() == 0);

                // Example: an empty first page at offset 0 shows the placeholder, while an empty
                // page fetched at a later offset with twenty rows listed leaves it hidden.
                textPlaceholder.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

                // The adapter is created only from the first successful page, so a null adapter
                // means nothing has loaded yet. A refreshed first page replaces the rows; later
                // pages are appended.
                if(adapter == null) {
                    initRecyclerView();
                    adapter.setItems(response.getDevices());
                } else if(getQuery().getOffset() == 0) {
                    adapter.setItems(response.getDevices());
                } else {
                    adapter.addItems(response.getDevices());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any failure shows the placeholder, including one while loading a later page when
                // rows are already listed.
                super.onError(error);
                progressBar.hide();
                textPlaceholder.setVisibility(View.VISIBLE);
            }
        };
        pagingScrollListener.setRefreshLayout(refreshLayout);
        pagingScrollListener.refresh();
        recyclerView.addOnScrollListener(pagingScrollListener);
    }

    @Override
    public void onToggleDevice(final Device device, final boolean active) {
        if(!active) {
            String deviceUuid = DeviceUuidStorage.getDeviceUuidByAccount(Prefs.getInstance().getUserId());
            if(deviceUuid != null && deviceUuid.equals(device.getUuid())) {
                new OptionsDialog()
                        .message(R.string.alert_disable_current_device)
                        .textBtnOk(R.string.yes)
                        .textBtnCancel(R.string.no)
                        .okListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleDevice(device, active);
                            }
                        })
                        .cancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Declining re-binds the row from the unchanged Device, so the
                                // switch the user flipped shows its old state again.
                                adapter.notifyItemChanged(adapter.getPosition(device));
                            }
                        })
                        .show(getFragmentManager());
            } else {
                toggleDevice(device, active);
            }
        } else {
            toggleDevice(device, active);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads through the pager that also serves scrolling, so the results arrive in the same
        // onEndLoading as every other page.
        pagingScrollListener.refresh(true);
    }

    @Override
    public void onBackAction() {
        if(adapter != null && adapter.isDataChanged()) {
            new OptionsDialog()
                    .message(R.string.alert_unsaved_data)
                    .textBtnOk(R.string.yes)
                    .textBtnCancel(R.string.no)
                    .okListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mode == DevicesAdapter.MODE_EDIT) {
                                switchToMode(DevicesAdapter.MODE_NORMAL);
                                adapter.clearRequest();
                                KeyboardUtils.hideSoftKeyboard(DevicesActivity.this);
                            } else {
                                finish();
                            }
                        }
                    })
                    .show(getFragmentManager());
        } else if(adapter != null) {
            if(mode == DevicesAdapter.MODE_EDIT) {
                switchToMode(DevicesAdapter.MODE_NORMAL);
                adapter.clearRequest();
                KeyboardUtils.hideSoftKeyboard(DevicesActivity.this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Sends the new state for one device, addressed by its id. The local Device is marked only
     * after the server accepts the change. On failure the row is re-bound from its unchanged
     * state, so the switch springs back.
     */
    private void toggleDevice(final Device device, final boolean active) {
        ProgressDialog pd = showProgressDialog();
        App.getQueue().add(new RestRequest<>(
                API.PATCH_DEVICE_ACTIVITY.withParam(device.getId()), new DeviceActiveStateRequest(active),
                new Response.Listener<EmptyResponse>() {
                    @Override
                    public void onResponse(EmptyResponse response) {
                        device.setActive(active);
                        adapter.notifyItemChanged(adapter.getPosition(device));
                        pd.dismiss();
                    }
                }, new CommonErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                adapter.notifyItemChanged(adapter.getPosition(device));
            }
        }.with(pd), EmptyResponse.class));
    }
}
