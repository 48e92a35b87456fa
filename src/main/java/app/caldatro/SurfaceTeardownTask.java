package app.caldatro;

import android.util.Log;

import com.facebook.react.interfaces.TaskInterface;
import com.facebook.react.interfaces.fabric.ReactSurface;

import kotlin.Unit;

/**
 * Waits for a surface stop task off the main path, then detaches the surface and hands the key
 * back to the owner.
 */
public final class SurfaceTeardownTask implements Runnable {
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onDetached;
    public final BridgelessEngine owner;
    public final ReactSurface surface;
    public final Object key;
    public final TaskInterface task;

    public SurfaceTeardownTask(TaskInterface taskInterface, BridgelessEngine bridgelessEngine, Object obj, kotlin.jvm.functions.Function0<kotlin.Unit> onDetached, ReactSurface reactSurface) {
        this.task = taskInterface;
        this.owner = bridgelessEngine;
        this.key = obj;
        this.onDetached = onDetached;
        this.surface = reactSurface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TaskInterface taskInterface = this.task;
        BridgelessEngine bridgelessEngine = this.owner;
        String moduleId = bridgelessEngine.getModuleId();
        Object obj = this.key;
        kotlin.jvm.functions.Function0<kotlin.Unit> onDetached = this.onDetached;
        ReactSurface reactSurface = this.surface;
        try {
            try {
                taskInterface.waitForCompletion();
                Exception error = taskInterface.getError();
                if (error != null) {
                    Log.w("BridgelessRnEngine", "surface stop failed: " + moduleId, error);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching cleared. The finally block still
                // detaches and releases.
                Thread.currentThread().interrupt();
                Log.w("BridgelessRnEngine", "surface stop interrupted: " + moduleId, e);
            }
        } finally {
            // A detach failure is caught and only logged, so releaseSurface and onDetached still
            // run after it.
            Throwable detachError = null;
            try {
                reactSurface.detach();
            } catch (Throwable th) {
                detachError = th;
            }
            if (detachError != null) {
                Log.w("BridgelessRnEngine", "surface detach failed: " + moduleId, detachError);
            }
            // Runs whether the stop task succeeded, failed or was interrupted. Detach is attempted
            // before the release.
            bridgelessEngine.releaseSurface(obj, taskInterface);
            onDetached.invoke();
        }
    }
}
