/*
 * Shows short toasts from either plain text or a string resource, doing nothing when the context
 * is null.
 */
package com.miberex.token.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text){
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int stringId) {
        if(context != null){
            try {
                // An unknown resource id is caught and its stack trace printed, so the caller does
                // not crash.
                Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
