// Stand-in for Google Play services tasks (can't run here): the result of a call; the stand-in's
// calls finish at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /** True: the stand-in's calls finish at once and succeed. */
    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }
}
