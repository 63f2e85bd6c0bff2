/*
 * Shows new-password and repeat-password fields under a reset-password toolbar and reports two
 * events to the host. The reset button reports completion and the home button reports
 * cancellation. Neither field value is read or checked here.
 */
package com.miberex.token.fragments.login;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_reset_password)
public class ResetPasswordFragment extends BaseLoadingToolbarFragment<ResetPasswordFragment.Listener> {

    @ViewById(R.id.text_new_password)
    protected TextView newPasswordView;

    @ViewById(R.id.repeat_password)
    protected TextView repeatPasswordView;

    private boolean isDataChanged = false;

    @Override
    protected int getTitleResId() {
        return R.string.reset_password;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @Click(R.id.reset)
    protected void resetButtonClicked() {
        // Guarded because listener can be null; with no listener the click does nothing.
        if (listener != null) {
            listener.onPasswordResetCompleted();
        }
    }

    @Override
    protected void onHomeClick() {
        // Same null guard as the reset button, so the home button does nothing without a listener.
        if (listener != null) {
            listener.onPasswordResetCanceled();
        }
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void onPasswordResetCompleted();

        void onPasswordResetCanceled();
    }
}
