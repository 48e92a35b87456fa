/*
 * Finishes tearing down a React surface after its stop task. It waits on the task and logs any
 * stop error or interruption. Then, on every path, it detaches the surface, releases it from the
 * owning BridgelessEngine under its key and task, and finally invokes onDetached.
 */
package app.caldatro;

import android.util.Log;

import com.facebook.react.interfaces.TaskInterface;
import com.facebook.react.interfaces.fabric.ReactSurface;

import kotlin.Unit;

public final class SurfaceTeardownTask implements Runnable {
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onDetached;
    public final BridgelessEngine owner;
    public final ReactSurface surface;
    public final Object key;
    public final TaskInterface task;

    public SurfaceTeardownTask(TaskInterface task, BridgelessEngine owner, Object key, kotlin.jvm.functions.Function0<kotlin.Unit> onDetached, ReactSurface surface) {
        this.task = task;
        this.owner = owner;
        this.key = key;
        this.onDetached = onDetached;
        this.surface = surface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String moduleId = owner.getModuleId();
        try {
            try {
                task.waitForCompletion();
                Exception error = task.getError();
                if (error != null) {
                    Log.w("BridgelessRnEngine", "surface stop failed: " + moduleId, error);
                }
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here; later code on this thread can still see the interrupt.
                Thread.currentThread().interrupt();
                Log.w("BridgelessRnEngine", "surface stop interrupted: " + moduleId, e);
            }
        } finally {
            Throwable detachError = null;
            try {
                surface.detach();
            } catch (Throwable th) {
                detachError = th;
            }
            if (detachError != null) {
                Log.w("BridgelessRnEngine", "surface detach failed: " + moduleId, detachError);
            }
            owner.releaseSurface(key, task);
            onDetached.invoke();
        }
    }
}
