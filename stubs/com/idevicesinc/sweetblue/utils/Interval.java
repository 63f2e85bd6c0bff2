// Stand-in for the SweetBlue library (not served; used by nothing live): a length of time.
package com.idevicesinc.sweetblue.utils;

public class Interval {

    private Interval() {
    }

    public static Interval millis(long millis) {
        return new Interval();
    }
}
