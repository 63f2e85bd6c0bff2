/*
 * Builds AlertDialog builders preset with the application's icon, the app_name title,
 * non-cancelable behaviour and a message; the constructors only pass their arguments through to
 * AlertDialog.
 */
package com.miberex.token.fragments.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;

import com.miberex.token.R;

/**
 * This is an {@link AlertDialog} factory that instantiates the
 * common aspects of building alert dialogs in the app.
 */
public class AppAlertDialog extends AlertDialog {

    protected AppAlertDialog(@NonNull Context context) {
        super(context);
    }

    protected AppAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected AppAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Because cancelable is false, a back press does not close the dialog, so the caller should
     * add a button that closes it before calling create or show.
     */
    public static AlertDialog.Builder getBuilderWithDefaults(Context context, String message) {
        final ApplicationInfo info = context.getApplicationInfo();

        return new Builder(context)
                .setIcon(info.icon)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(message);
    }

    /**
     * Applies the same defaults, then overwrites the app_name title with the given one, because
     * the later setTitle call wins.
     */
    public static AlertDialog.Builder getBuilderWithDefaults(Context context, String message, String debugSpecificTitle) {
        final Builder builder = getBuilderWithDefaults(context, message);
        builder.setTitle(debugSpecificTitle);

        return builder;
    }
}
