package com.miberex.token.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;

import com.miberex.token.R;

public class SnackbarCreator {

    /**
     * A long snackbar with the message; its action opens this app's page of the system settings,
     * where a permission denied for good can be granted.
     */
    public static void showSnackbarWithSettings(final Activity activity, @StringRes int message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_settings, view -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
