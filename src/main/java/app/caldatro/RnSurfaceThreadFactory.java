/*
 * Creates threads named rn-surface-teardown and marks them as daemons, so they do not keep the JVM
 * from exiting.
 */
package app.caldatro;

import java.util.concurrent.ThreadFactory;

public final class RnSurfaceThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "rn-surface-teardown");
        thread.setDaemon(true);
        return thread;
    }
}
