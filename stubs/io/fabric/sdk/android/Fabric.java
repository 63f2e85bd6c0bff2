// Stand-in for the Fabric SDK (not served in a version that fits): starts the given kits; here it sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
