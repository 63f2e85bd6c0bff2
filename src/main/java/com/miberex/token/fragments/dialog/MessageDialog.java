/*
 * A one-button dialog fragment configured with chained setters before show(). The title and
 * message are kept in fields and read when onCreateDialog builds the AlertDialog. A null or empty
 * title falls back to app_name. The OK button closes the dialog and then calls okListener. Every
 * dismissal passes through onDismiss, which calls dismissListener before the fragment's own
 * handling.
 */
package com.miberex.token.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.miberex.token.App;
import com.miberex.token.R;

public class MessageDialog extends DialogFragment {
    /**
     * Resource-id setters resolve their strings at once through the App resources, so these fields
     * always hold text or null.
     */
    private String title, messageText;
    private View.OnClickListener okListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Uses the tag "dialog", the same tag that OptionsDialog uses.
     */
    public void show(FragmentManager fm) {
        show(fm, "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TextUtils.isEmpty covers both null and "", so either value gives the app_name title.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(!TextUtils.isEmpty(title) ? title : App.getApp().getResources().getString(R.string.app_name))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed first. getView() is null here because no content
                        // view is created, so okListener receives null.
                        MessageDialog.this.dismiss();
                        if (okListener != null) {
                            okListener.onClick(getView());
                        }
                    }
                }).setMessage(messageText)
                .create();

        // Taps outside do not close the dialog; back-press closing is governed by cancelable().
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissListener runs for every kind of close, whether from OK, from back when
        // cancelable, or from code.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }


    public MessageDialog title(@StringRes int title) {
        this.title = App.getApp().getResources().getString(title);
        return this;
    }

    public MessageDialog title(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog message(@StringRes int message) {
        this.messageText = App.getApp().getResources().getString(message);
        return this;
    }

    public MessageDialog message(String text) {
        this.messageText = text;
        return this;
    }

    public MessageDialog okListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    /**
     * Sets the fragment's cancelable flag, which decides whether a back press can close the
     * dialog.
     */
    public MessageDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public MessageDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }
}
