/*
 * Answers power queries from the system PowerManager and returns false on API levels that lack a
 * call instead of making it. dispose clears both fields, so any later call that reaches the
 * PowerManager or context throws NullPointerException. getAddToWhitelistIntent builds a settings
 * intent that asks the user to exempt this app's package from battery optimizations.
 */
package com.miberex.token.util.power;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public class PowerManagerWrapperImpl implements PowerManagerWrapper {
    private PowerManager pm;
    private Context context;

    public PowerManagerWrapperImpl(@NonNull Context context) {
        this.context = context;
        this.pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public boolean isPowerSaveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm.isPowerSaveMode();
    }

    @Override
    public boolean isIgnoringBatteryOptimizations() {
        // Below API 23 battery optimizations do not exist, so the app reports as not exempt.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @Override
    public boolean isScreenOn() {
        // Starting with API 20, isInteractive takes over from the deprecated isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    @Override
    public void dispose() {
        this.context = null;
        this.pm = null;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public PowerManager getPowerManager() {
        return pm;
    }

    /**
     * Add the application to the exception list for power optimizations
     * @return intent used to add the application to the whitelist
     */
    @Override
    @SuppressLint("BatteryLife")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Intent getAddToWhitelistIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI tells the settings screen which app the exemption request is for.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }
}
