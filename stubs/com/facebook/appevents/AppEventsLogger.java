// Stand-in for Facebook app events (analytics, no traffic): analytics; it sends nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
