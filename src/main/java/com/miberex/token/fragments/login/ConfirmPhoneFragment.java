/*
 * Collects a confirmation code for a phone number and passes the code, resend requests and
 * cancellation to the host's Listener. After the views are bound, init registers the code field
 * for validation, focuses it, opens the keyboard and starts a 30-second countdown that keeps the
 * resend button disabled. Each resend click notifies the listener and restarts that countdown,
 * which ticks once a second on the main thread.
 */
package com.miberex.token.fragments.login;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.textvalidator.TextValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_confirm_phone)
public class ConfirmPhoneFragment extends BaseLoadingToolbarFragment<ConfirmPhoneFragment.Listener> {
    /**
     * Filled from the fragment arguments and passed unchanged to onResendCodeClicked.
     */
    @FragmentArg
    String phoneNumber;

    @ViewById(R.id.confirmation_code_layout)
    TextInputLayout codeLayout;

    @ViewById(R.id.confirmation_code)
    TextInputEditText codeView;

    @ViewById(R.id.btn_resend_code)
    TextView resendCodeView;

    /**
     * Bound to the main looper so the countdown runnable can update views on every tick.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @StringRes(R.string.title_resend_code_in)
    String resendText;

    TextValidator textValidator;

    private static final int COUNTDOWN_SEC = 30;

    @Override
    protected int getTitleResId() {
        return R.string.title_confirm_number;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @AfterViews
    void init() {
        textValidator = new TextValidator(getActivity());
        // The code is checked as a number against the length taken from the code_length integer
        // resource.
        textValidator.addField(codeLayout, TextValidator.TYPE.NUMBER, getResources().getInteger(R.integer.code_length));

        codeView.requestFocus();
        KeyboardUtils.showSoftKeyboard(getActivity());

        startResendCountdown();
    }

    @Click(R.id.btn_verify)
    void onVerifyClick() {
        // Invalid input sends nothing. The listener gets the trimmed code only after validation
        // passes.
        if (textValidator.validate())
            listener.onConfirmPhoneClicked(codeView.getText().toString().trim());
    }

    @Click(R.id.btn_resend_code)
    void onResendClicked() {
        listener.onResendCodeClicked(phoneNumber);
        startResendCountdown();
    }

    @Override
    protected void onHomeClick() {
        if (listener != null) {
            listener.onPhoneConfirmationCancelled();
        }
    }

    private void startResendCountdown() {
        // Each call builds a new runnable with its own counter, so a resend restarts the ticks
        // from COUNTDOWN_SEC.
        final Runnable countdownRunnable = new Runnable() {
            private int count = COUNTDOWN_SEC;

            @Override
            public void run() {
                // onDestroyView clears resendCodeView, so this check ends the loop once the view
                // is gone instead of posting more ticks.
                if (resendCodeView != null) {
                    if (count > 0) {
                        // The post-decrement shows the current value, then lowers it. Starting at
                        // 30, the label reads 30, 29 … 1 over 30 seconds, and the 31st run (count
                        // 0) re-enables the button.
                        resendCodeView.setText(String.format(resendText, count--));
                        handler.postDelayed(this, 1000);
                    } else {
                        resendCodeView.setEnabled(true);
                        resendCodeView.setText(getString(R.string.button_resend_code));
                    }
                }
            }
        };

        // Disabled before the first tick so the button cannot be pressed again while the countdown
        // runs.
        resendCodeView.setEnabled(false);
        handler.post(countdownRunnable);
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {

        void onPhoneConfirmationCancelled();

        void onResendCodeClicked(String phoneNumber);

        void onConfirmPhoneClicked(String code);
    }
}
