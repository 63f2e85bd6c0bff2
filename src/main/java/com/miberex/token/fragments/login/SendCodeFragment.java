/*
 * Phone-entry screen that checks the number with a PHONE validator and passes the trimmed text to
 * its Listener when the send button is tapped. The toolbar home action reports cancellation to the
 * Listener instead. init must run after the views are bound, because it builds around phoneLayout
 * the validator that onSendClick relies on, then focuses the field and shows the keyboard.
 */
package com.miberex.token.fragments.login;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;

import com.miberex.token.R;
import com.miberex.token.fragments.BaseLoadingToolbarFragment;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.KeyboardUtils;
import com.miberex.token.util.PhoneFormatter;
import com.miberex.token.util.textvalidator.TextValidator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_send_code)
public class SendCodeFragment extends BaseLoadingToolbarFragment<SendCodeFragment.Listener> {

    @ViewById(R.id.phone)
    TextInputEditText phoneView;

    @ViewById(R.id.phone_layout)
    protected TextInputLayout phoneLayout;

    /**
     * Stays null until init runs, and onSendClick assumes that init has already set it.
     */
    TextValidator textValidator;

    @AfterViews
    void init() {
        textValidator = new TextValidator(getActivity());
        textValidator.addField(phoneLayout, TextValidator.TYPE.PHONE);

        // In a test environment the formatter prefix is just "+"; otherwise it comes from the
        // phone_number_prefix string resource.
        PhoneFormatter.usePhoneFormatter(phoneView, ConfigUtils.isTestEnvironment() ? "+" : getString(R.string.phone_number_prefix));

        phoneView.requestFocus();
        KeyboardUtils.showSoftKeyboard(getActivity());
    }

    @Click(R.id.btn_send)
    void onSendClick() {
        // Nothing is sent while validation fails. The listener only receives a number that passed
        // the PHONE rule, with its surrounding spaces removed.
        if (textValidator.validate()) {
            listener.onSendCodeClicked(phoneView.getText().toString().trim());
        }
    }

    @Override
    protected void onHomeClick() {
        if (listener != null){
            listener.onCodeSendingCancelled();
        }
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @Override
    protected int getTitleResId() {
        // Supplies the toolbar title; getMenuListener above returns null, so no menu click handler
        // is given.
        return R.string.title_send_code;
    }

    public interface Listener extends BaseLoadingToolbarFragment.BaseListener {
        void onSendCodeClicked(String phoneNumber);

        void onCodeSendingCancelled();
    }
}
