/*
 * Lifecycle observer that runs a deferred callback when the owner reaches the event named by an
 * OnLifecycle annotation. Any throwable from the callback, checked or not, is rethrown unchanged
 * through a generic helper, because onStateChanged cannot declare checked exceptions.
 */
package com.flyjingfish.android_aop_core.cut;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.flyjingfish.android_aop_core.annotations.OnLifecycle;

import joinpoint.DestroyAwareCallback;

public final class OnceLifecycleObserver implements LifecycleEventObserver {
    public final OnLifecycle annotation;
    public final DestroyAwareCallback callback;

    public OnceLifecycleObserver(OnLifecycle annotation, DestroyAwareCallback callback) {
        this.annotation = annotation;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        try {
            if (event == annotation.value()) {
                // The observer is passed to the lifecycle's c before proceed runs, so this step
                // happens even when the callback then throws.
                source.getLifecycle().c(this);
                callback.proceed();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
