/*
 * Holds back Runnables while no Activity is attached and replays them once one is. run() executes
 * at once when an Activity is set and queues otherwise; resume() attaches one and drains the queue
 * in arrival order on the calling thread, and pause() detaches it.
 */
package com.miberex.token.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateHandler {

    private Activity activity;
    private final List<Runnable> messageQueueBuffer = Collections.synchronizedList(new ArrayList<Runnable>());

    public final synchronized void resume(Activity activity) {
        this.activity = activity;
        while (messageQueueBuffer.size() > 0) {
            final Runnable runnable = messageQueueBuffer.get(0);
            messageQueueBuffer.remove(0);
            // Runs under the handler's lock, so a concurrent run() waits; a Runnable that calls
            // run() itself executes at once because activity is already set.
            runnable.run();
        }
    }

    public final synchronized void pause() {
        activity = null;
    }

    public final synchronized void run(Runnable runnable) {
        if (activity == null) {
            messageQueueBuffer.add(runnable);
        } else {
            runnable.run();
        }
    }
}
