/*
 * Holds static state shared by the whole process: a concurrent map from string keys to callbacks
 * that take a Throwable, and a Handler bound to the main looper.
 */
package app.caldatro;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReactSurfaceRegistry {
    public static final ConcurrentHashMap<String, Function1<Throwable, Unit>> callbacks = new ConcurrentHashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
