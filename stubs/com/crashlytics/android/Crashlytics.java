// Stand-in for Crashlytics (not served in a version that fits): the crash-report kit handed to Fabric; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
