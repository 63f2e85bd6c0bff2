/*
 * Handles failed Volley requests: hides any attached progress dialog or progress bar, parses the
 * error body into a BaseResponse and reports it either as a modal message dialog on an activity or
 * as a toast on a context, depending on the constructor used. Optional views are attached through
 * the with overloads before the request runs. The activity and context are held weakly, so a
 * screen that has been collected leaves nothing to show. Pressing OK on the dialog triggers logout
 * when the server reported a wrong token.
 */
package com.miberex.token.volley;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.activities.BaseActivity;
import com.miberex.token.activities.LoginActivity;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.util.ToastUtils;
import com.miberex.token.volley.response.BaseResponse;

import java.lang.ref.WeakReference;

/**
 * Error listener for requests: hides progress views and shows the server error.
 */
public class CommonErrorListener implements Response.ErrorListener {
    /**
     * Set only by the activity constructors; the Context constructor leaves it null.
     */
    protected WeakReference<BaseActivity> activity;   // Parent activity
    /**
     * Set only by the Context constructor, which also turns on toasts instead of dialogs.
     */
    protected WeakReference<Context> context;   // Parent context (for showing toast)
    private Snackbar snackbar;
    private ProgressDialog progressDialog;
    private boolean showErrorDialog;
    private ContentLoadingProgressBar progressBar;
    private MessageDialog messageDialog;
    private boolean showToast;

    public CommonErrorListener(BaseActivity activity) {
        this.activity = new WeakReference<>(activity);
        this.showErrorDialog = true;
    }

    /**
     * showDialog false suppresses the dialog and leaves toasts off, so only the progress views are
     * hidden on error.
     */
    public CommonErrorListener(BaseActivity activity, boolean showDialog) {
        this.activity = new WeakReference<>(activity);
        this.showErrorDialog = showDialog;
    }

    public CommonErrorListener(Context context) {
        this.context = new WeakReference<>(context);
        this.showToast = true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        if (progressBar != null) {
            progressBar.hide();
        }

        BaseResponse baseResponse = RestRequest.parseError(error);
        if (showErrorDialog) {
            // If the weak reference has been cleared, showError gets null and shows the attached
            // snackbar instead, if any.
            showError(this.activity.get(), baseResponse);
        }

        if (this.showToast) {
            // Only the Context constructor sets showToast, and it leaves showErrorDialog false, so
            // this path never reads the activity reference.
            showError(this.context.get(), baseResponse);
        }
    }

    protected final void showError(final BaseActivity activity, final BaseResponse response) {
        // These two codes are skipped silently, with neither dialog nor snackbar.
        if (response.getCode() == ServerErrors.UNKNOWN_FACEBOOK_ACCOUNT || response.getCode() == ServerErrors.UNKNOWN_GOOGLE_ACCOUNT) {
            return;
        }
        if (activity != null) {
            try {
                // Keeps one dialog per listener: a previous one is dismissed first, allowing state
                // loss so this works after the activity state is saved.
                if (this.messageDialog != null) {
                    this.messageDialog.dismissAllowingStateLoss();
                    this.messageDialog = null;
                }
                // A positive code gets the error title; zero or below gets the no-internet title.
                this.messageDialog = new MessageDialog()
                        .title(response.getCode() > 0 ? R.string.alert_title_error : R.string.alert_no_internet)
                        .message(ServerErrors.getErrorText(response))
                        .okListener(view -> afterErrorDialog(response.getCode()))
                        .cancelable(false);
                this.messageDialog.show(activity.getFragmentManager(), "dialog");
            } catch (Exception ex) {
                // Showing a fragment can throw, for example after the activity state is saved; the
                // text then appears as a toast on the application context.
                Toast.makeText(App.getApp(), ServerErrors.getErrorText(response), Toast.LENGTH_SHORT).show();
            }
        } else if (this.snackbar != null) {
            this.snackbar.show();
        }
    }

    protected final void showError(Context context, BaseResponse response) {
        if (response.getCode() == ServerErrors.UNKNOWN_FACEBOOK_ACCOUNT || response.getCode() == ServerErrors.UNKNOWN_GOOGLE_ACCOUNT) {
            return;
        }

        if (context != null) {
            ToastUtils.show(context, ServerErrors.getErrorText(response));
        }
    }

    /**
     * This method call after click on dialog's ok button.
     *
     * @param code Error code.
     */
    public void afterErrorDialog(int code) {
        BaseActivity parentActivity = activity.get();
        // Prefers the live activity, otherwise the context reference; with neither, logout
        // receives null.
        Context context = parentActivity != null ? parentActivity : this.context != null ? this.context.get() : null;
        if (code == ServerErrors.WRONG_TOKEN) {
            LoginActivity.logout(context);
        }
    }

    /**
     * Hides progress views and dismisses the error dialog.
     */
    public void clear() {
        dismissProgress();
        if (progressBar != null) {
            progressBar.hide();
        }
        if (messageDialog != null) {
            // Unlike showError, this uses dismiss, which does not allow state loss.
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Add progress dialog for hiding after response.
     *
     * @param dialog Progress dialog.
     * @return Listener.
     */
    public Response.ErrorListener with(ProgressDialog dialog) {
        progressDialog = dialog;
        return this;
    }

    /**
     * Add progress bar for hiding after response.
     *
     * @param bar progress bar.
     * @return Listener.
     */
    public Response.ErrorListener with(ContentLoadingProgressBar bar) {
        progressBar = bar;
        return this;
    }

    /**
     * Add Snackbar for displaying after response.
     *
     * @param snackbar Snackbar.
     * @return Listener.
     */
    public Response.ErrorListener with(Snackbar snackbar) {
        this.snackbar = snackbar;
        return this;
    }

    private void dismissProgress() {
        // Any exception from checking or dismissing the dialog is swallowed so the rest of the
        // error handling still runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e){}
    }
}
