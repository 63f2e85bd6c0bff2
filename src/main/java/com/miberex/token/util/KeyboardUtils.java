/*
 * Shows or hides the soft keyboard for whichever view has focus in an activity, going through the
 * system's input method service.
 */
package com.miberex.token.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Shows the keyboard for the focused view. A null activity, or one with no focus, is ignored.
     */
    public static void showSoftKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may still keep
            // it hidden.
            inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard through the focused view's window token; a null activity or no focused
     * view does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            // Flag 0 puts no limit on the hide, so a keyboard shown explicitly is hidden too.
            inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
