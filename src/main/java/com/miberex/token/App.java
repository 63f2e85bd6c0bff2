/*
 * Sets up process-wide services when the application starts and hands them out through static
 * accessors. onCreate stores the instance first. It then sets up analytics and crash reporting,
 * the Volley request queue with its image cache, a shared Gson, the stored BLE options and, last,
 * the app's managers. The static getters and service controls all read currentInstance, so they
 * only work once onCreate has run.
 */
package com.miberex.token;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.geofence.GeofenceLocationManager;
import com.miberex.token.pushes.TokenManager;
import com.miberex.token.pushes.fcm.AppInstanceIdListenerService;
import com.miberex.token.util.NotificationManagerHelper;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl;
import com.miberex.token.volley.OkHttpStack;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.EApplication;

@EApplication
public class App extends Application {

    /**
     * Set in onCreate. getImageLoader, getQueue and getGson dereference it, so calling them
     * earlier throws NullPointerException.
     */
    private static App currentInstance;
    private MixpanelAPI mixpanelAPI;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp returns this instance from here on, even while the setup steps below are still
        // running.
        currentInstance = this;

        initFacebook();
        initFabric();
        initMixpanel();
        initVolley();
        // BLE options are set up after the request queue and before any manager is set up.
        Prefs.getInstance().getBleOptions().init();
        initManagers();
    }

    private void initFacebook() {
        AppEventsLogger.activateApp(this);
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    private void initMixpanel() {
        mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
    }

    private void initVolley() {
        // All requests share this one queue, which uses OkHttpStack as its HTTP transport.
        queue = Volley.newRequestQueue(this, new OkHttpStack());
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so at most 20 bitmaps stay cached by URL,
            // and the least recently used one is evicted first.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        gson = new Gson();
    }

    private void initManagers() {
        BluetoothManager.initWith(this);
        GeofenceLocationManager.Companion.initWith(this);
        TokenManager.initWith(this);
        AppInstanceIdListenerService.updateToken();
        NotificationManagerHelper.Companion.initWith(this);
        NetworkChangesAggregatorImpl.initWith(this);
    }

    /**
     * Starts the BLE service with the flag false; AdvancedBleActivity restarts it with true
     * instead.
     */
    public static void runServices() {
        BleService.start(currentInstance, false);
    }

    /**
     * Stops both the BLE service and the geofence manager; AdvancedBleActivity calls this when its
     * settings screen opens.
     */
    public static void stopServices() {
        BleService.stop(currentInstance);
        GeofenceLocationManager.Companion.getInstance().stop();
    }

    public static App getApp() {
        return currentInstance;
    }

    public static ImageLoader getImageLoader() {
        return currentInstance.imageLoader;
    }

    public static RequestQueue getQueue() {
        return currentInstance.queue;
    }

    public static Gson getGson() {
        return currentInstance.gson;
    }
}
