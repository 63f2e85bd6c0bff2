package com.miberex.token.util;

import android.os.Build;

import com.miberex.token.BuildConfig;

/**
 * What this phone and build are, for device registration and log sessions.
 */
public class EnvironmentUtils {

    /**
     * The model with its manufacturer in front, unless the model already starts with it.
     */
    public static String getModel() {
        String manufacturer = getManufacturer();
        String model = getRawModel();
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getRawModel() {
        return String.valueOf(Build.MODEL);
    }

    public static String getManufacturer() {
        return String.valueOf(Build.MANUFACTURER);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_FOOTPRINT;
    }
}
