/*
 * A confirm/cancel dialog fragment whose OK and Cancel labels default to the platform's ok and
 * cancel strings unless replaced. Each button closes the dialog and then calls its own listener
 * with getView(), which is null because no content view exists. Closing by any route also reaches
 * onDismiss, so a button tap calls both its listener and dismissListener. The title is held as a
 * resource id and resolved by the AlertDialog builder, while the message and labels are stored as
 * resolved strings.
 */
package com.miberex.token.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.miberex.token.App;
import com.miberex.token.R;

/**
 * Two-button dialog configured through chained setters before show(). Settings live in fields and
 * are lost if the system recreates the fragment, so a recreated one closes at once (onCreate).
 */
public class OptionsDialog extends DialogFragment {
    /**
     * -1 marks that no title was set; any value not above zero falls back to app_name.
     */
    private int title = -1;
    /**
     * A null label means the platform default is used in onCreateDialog.
     */
    private String messageText, textBtnOk, textBtnCancel;
    private View.OnClickListener okListener, cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Uses the tag "dialog", the same tag that MessageDialog uses.
     */
    public void show(FragmentManager fm) {
        show(fm, "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings are lost in a copy the system recreates (rotation, process restore): it
        // closes rather than ask a question whose answer does nothing.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Example: with title left at -1, the check title > 0 fails and R.string.app_name is
        // shown; a positive resource id is passed to setTitle unchanged.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title > 0 ? title : R.string.app_name)
                .setPositiveButton(textBtnOk != null ? textBtnOk : App.getApp().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs, so the listener cannot
                        // rely on the dialog still being visible.
                        OptionsDialog.this.dismiss();
                        if (okListener != null) {
                            okListener.onClick(getView());
                        }
                    }
                }).setNegativeButton(textBtnCancel != null ? textBtnCancel : App.getApp().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the OK button: the dialog closes first, then
                        // cancelListener runs if it was set.
                        OptionsDialog.this.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(getView());
                        }
                    }
                })
                .setMessage(messageText)
                .create();

        // Taps outside never close this dialog; the dialog object is also marked non-cancelable
        // here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called for closes from both buttons as well as any other dismissal, before the
        // fragment's own cleanup.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * Takes a string resource id and resolves it to text immediately through App.
     */
    public OptionsDialog textBtnOk(int textBtnOk) {
        this.textBtnOk = App.getApp().getString(textBtnOk);
        return this;
    }

    public OptionsDialog textBtnCancel(int textBtnCancel) {
        this.textBtnCancel = App.getApp().getString(textBtnCancel);
        return this;
    }

    /**
     * Stored as a resource id rather than text; it is only checked for being above zero when the
     * dialog is built.
     */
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

    public OptionsDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Resolves the resource id immediately; the String overload stores text as given, including
     * null, which shows no message.
     */
    public OptionsDialog message(int text) {
        this.messageText = App.getApp().getString(text);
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
