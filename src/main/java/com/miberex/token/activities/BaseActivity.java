package com.miberex.token.activities;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: one progress dialog at a time, and a back hook that a fragment may
 * set to veto the back action.
 */
public class BaseActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;
    protected OnBackClickListener onBackClickListener;

    public ProgressDialog showProgressDialog() {
        return showProgressDialog(0);
    }

    /**
     * A message of 0 shows the spinner alone. An earlier dialog is dismissed first.
     */
    public ProgressDialog showProgressDialog(@StringRes int message) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        if (message != 0) {
            progressDialog.setMessage(getString(message));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    protected void onBackAction() {
        super.onBackPressed();
    }
}
