/*
 * Sets up the up-navigation button and toolbars for activities and fragments. The Toolbar
 * overloads install the toolbar as the support action bar and then reuse the ActionBar overload.
 * Throughout, a resource id of 0 means keep the current icon, title or menu.
 */
package com.miberex.token.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ToolbarUtils {

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity){
        setDisplayHomeAsUpEnabled(activity, 0);
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, int iconRes){
        final ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar() is null when the activity has no action bar; nothing is changed
        // then.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            if(iconRes != 0) {
                actionBar.setHomeAsUpIndicator(iconRes);
            }
        }
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, Toolbar toolbar){
        setDisplayHomeAsUpEnabled(activity, toolbar, 0);
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, Toolbar toolbar, int iconRes){

        if(iconRes != 0) {
            toolbar.setNavigationIcon(iconRes);
        }
        // Must come before the call below, which reads getSupportActionBar() and would otherwise
        // not see this toolbar.
        activity.setSupportActionBar(toolbar);
        // Passes icon 0, so the icon set above on the toolbar is the only one applied.
        setDisplayHomeAsUpEnabled(activity);
    }

    public static void setUpToolbarForFragment(Toolbar toolbar, int titleRes, int navIconRes, int menuRes, View.OnClickListener navigationOnClickListener, Toolbar.OnMenuItemClickListener onMenuItemClickListener){
        if(titleRes != 0) {
            toolbar.setTitle(titleRes);
        }
        if(navIconRes != 0) {
            toolbar.setNavigationIcon(navIconRes);
        }
        if(menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }

        // Set even when null, which replaces any listener set before.
        toolbar.setNavigationOnClickListener(navigationOnClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
    }
}
