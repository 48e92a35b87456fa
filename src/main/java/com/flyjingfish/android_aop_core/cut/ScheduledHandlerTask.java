/*
 * Handler task that calls the deferred callback and then posts itself again after the annotation's
 * interval. A repeatCount of -1 repeats forever. Otherwise, once runCount reaches repeatCount, the
 * run skips the callback. It drops a non-empty id from the shared handler map and clears the
 * handler's queue.
 */
package com.flyjingfish.android_aop_core.cut;

import android.os.Handler;

import com.flyjingfish.android_aop_core.annotations.Scheduled;
import com.flyjingfish.android_aop_core.utils.AppExecutors;

import joinpoint.DestroyAwareCallback;

import java.util.concurrent.ConcurrentHashMap;

public final class ScheduledHandlerTask implements Runnable {
    public final Scheduled scheduled;
    public final Handler handler;
    public final DestroyAwareCallback callback;

    public ScheduledHandlerTask(Scheduled scheduled, Handler handler, DestroyAwareCallback callback) {
        this.scheduled = scheduled;
        this.handler = handler;
        this.callback = callback;
    }

    public int runCount;

    @Override
    public void run() {
        try {
            if (scheduled.repeatCount() != -1) {
                if (runCount++ >= scheduled.repeatCount()) {
                    if (scheduled.id().length() > 0) {
                        ((ConcurrentHashMap) AppExecutors.scheduledHandlers.getValue()).remove(scheduled.id());
                    }
                    // Passing null removes every pending callback and message on this handler, not
                    // only this task.
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
            }
            callback.proceed();
            // The repost comes after proceed, so the interval counts from the end of a run. A
            // throw from the callback skips the repost and ends the series.
            handler.postDelayed(ScheduledHandlerTask.this, scheduled.interval());
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
