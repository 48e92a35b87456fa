/*
 * Periodic task, run by a ScheduledExecutorService, that calls the deferred callback on each run
 * until a repeat limit is reached. A repeatCount of -1 means no limit. Otherwise runCount counts
 * the runs. The first run at or past the limit does not call the callback: it removes the task's
 * id from the shared executor map when the id is non-empty and shuts the executor down.
 */
package com.flyjingfish.android_aop_core.cut;

import com.flyjingfish.android_aop_core.annotations.Scheduled;
import com.flyjingfish.android_aop_core.utils.AppExecutors;

import joinpoint.DestroyAwareCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorTask implements Runnable {
    public final Scheduled scheduled;
    public final ScheduledExecutorService executor;
    public final DestroyAwareCallback callback;

    public ScheduledExecutorTask(Scheduled scheduled, ScheduledExecutorService executor, DestroyAwareCallback callback) {
        this.scheduled = scheduled;
        this.executor = executor;
        this.callback = callback;
    }

    public int runCount;

    @Override
    public void run() {
        try {
            if (scheduled.repeatCount() != -1) {
                // The post-increment compares the old count. With repeatCount 2, runs 0 and 1 call
                // the callback and the third run stops the series.
                if (runCount++ >= scheduled.repeatCount()) {
                    if (scheduled.id().length() > 0) {
                        ((ConcurrentHashMap) AppExecutors.scheduledExecutors.getValue()).remove(scheduled.id());
                    }
                    // Shutting down the executor stops further periodic runs, so the task ends its
                    // own schedule from inside run.
                    executor.shutdown();
                    return;
                }
            }
            callback.proceed();
        } catch (Throwable undeclared$) {
            // A checked throwable from the callback propagates unchanged instead of being wrapped.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
