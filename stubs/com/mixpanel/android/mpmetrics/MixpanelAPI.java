// Stand-in for the Mixpanel analytics library (not served in a version that fits): the project's handle; it sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

public class MixpanelAPI {

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI();
    }
}
