/*
 * Abstraction over PowerManager queries for power-save mode, battery-optimization exemption and
 * screen state, plus an exemption request intent requiring API 23.
 */
package com.miberex.token.util.power;

import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;

public interface PowerManagerWrapper {
    boolean isPowerSaveMode();
    boolean isIgnoringBatteryOptimizations();
    boolean isScreenOn();
    void dispose();
    PowerManager getPowerManager();

    @RequiresApi(api = Build.VERSION_CODES.M)
    Intent getAddToWhitelistIntent();
}
