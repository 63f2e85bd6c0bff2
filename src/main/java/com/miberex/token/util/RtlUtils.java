/*
 * Aligns text fields to the side that matches the current layout direction: right for
 * right-to-left configurations, left otherwise. Both setters share isRtl(), which reads the
 * direction from the view's own context, and both return quietly on a null view.
 */
package com.miberex.token.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

public class RtlUtils {

    public static void setEditTextGravity(@Nullable EditText editText) {
        if (editText == null) {
            return;
        }

        final boolean isRtl = isRtl(editText.getContext());
        int gravity;
        if (isRtl) {
            // Absolute RIGHT and LEFT rather than START and END, so the side is fixed here from
            // isRtl() and does not follow a later direction change.
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.LEFT;
        }
        editText.setGravity(gravity);
    }

    public static void setInputTextLayoutGravity(@Nullable TextInputLayout inputTextLayout) {
        if (inputTextLayout == null) {
            return;
        }
        final boolean isRtl = isRtl(inputTextLayout.getContext());
        int gravity;
        if (isRtl) {
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.LEFT;
        }
        inputTextLayout.setGravity(gravity);
    }

    public static boolean isRtl(@NonNull Context context){
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

}
