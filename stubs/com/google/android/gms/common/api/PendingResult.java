// Stand-in for Google Play services (can't run here): the result of a call; the stand-in's calls
// finish at once, so a callback gets it when set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
