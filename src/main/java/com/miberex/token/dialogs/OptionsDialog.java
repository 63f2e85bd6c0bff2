/*
 * A confirm-or-cancel AlertDialog wrapped in a DialogFragment. It is set up through chained
 * setters, each returning this, and then passed to show(). Every setting lives in a field that
 * onCreateDialog reads, so all setters must run before the dialog is built. Resource-id texts are
 * turned into strings through App.getApp() at the moment the setter is called. Each button
 * dismisses the dialog first and then calls its View.OnClickListener, and onDismiss passes the
 * event on to an optional dismiss listener.
 */
package com.miberex.token.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.miberex.token.App;
import com.miberex.token.R;

public class OptionsDialog extends DialogFragment {

    /**
     * -1 means no title was set, since onCreateDialog uses the value only when it is greater than
     * 0. For example, both title(0) and the default -1 show R.string.app_name.
     */
    private int title = -1;
    /**
     * A null button text falls back to the platform's OK or Cancel string when the dialog is
     * built. messageText goes to setMessage exactly as it is stored.
     */
    private String messageText, textBtnOk, textBtnCancel;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Always uses the fixed tag "dialog", so the fragment manager can't tell two of these dialogs
     * apart by tag.
     */
    public void show(FragmentManager fm) {
        show(fm, "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts and listeners live in fields, which a copy the system recreates (rotation, process
        // restore) lacks: it closes rather than ask a question whose answer does nothing.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title > 0 ? title : R.string.app_name)
                .setPositiveButton(textBtnOk != null ? textBtnOk : App.getApp().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dismiss comes before the callback, so a listener that opens another
                        // dialog does so after this one is already closing. The View passed is
                        // getView(), and this class supplies no content view of its own, so
                        // listeners should not rely on that argument.
                        dismiss();
                        if (okListener != null) {
                            okListener.onClick(getView());
                        }
                    }
                })
                .setNegativeButton(textBtnCancel != null ? textBtnCancel : App.getApp().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(getView());
                        }
                    }
                }).setMessage(messageText)
                .create();
        // These two calls set the Dialog object itself; cancelable() below goes through the
        // fragment's own setting instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The user's listener runs before super.onDismiss, so it sees the dialog before the
        // fragment handles its own dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * The text is resolved immediately with the application context, so the id must be a string
     * resource.
     */
    public OptionsDialog textBtnOk(int text) {
        this.textBtnOk = App.getApp().getString(text);
        return this;
    }

    public OptionsDialog textBtnCancel(int text) {
        this.textBtnCancel = App.getApp().getString(text);
        return this;
    }

    public OptionsDialog title(int title) {
        this.title = title;
        return this;
    }

    public OptionsDialog okListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public OptionsDialog cancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Delegates to DialogFragment.setCancelable and does not store the value in a field of this
     * class.
     */
    public OptionsDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Resolved to a String right away, so this overload and message(String) both end up in
     * messageText, and whichever runs last wins.
     */
    public OptionsDialog message(int message) {
        this.messageText = App.getApp().getString(message);
        return this;
    }

    public OptionsDialog message(String text) {
        this.messageText = text;
        return this;
    }

    public OptionsDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

}
