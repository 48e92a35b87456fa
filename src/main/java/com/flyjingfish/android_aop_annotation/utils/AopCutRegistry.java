/*
 * Holds static lookup tables that map annotation names to the providers that create their
 * pointcuts, filled once when the class is initialized. Each annotation key is the annotation's
 * fully qualified name with a leading '@'. Several annotations share one provider class and differ
 * only by the integer kind passed to its constructor. A second map keys a class name to a provider
 * object. Both maps are ConcurrentHashMap, so later register calls can run alongside lookups.
 */
package com.flyjingfish.android_aop_annotation.utils;

import com.flyjingfish.android_aop_core.cut.CustomInterceptCutProvider;
import com.flyjingfish.android_aop_core.cut.DelayCutProvider;
import com.flyjingfish.android_aop_core.cut.DoubleClickOrLifecycleCutProvider;
import com.flyjingfish.android_aop_core.cut.IOThreadCutProvider;
import com.flyjingfish.android_aop_core.cut.KindedCutProvider;
import com.flyjingfish.android_aop_core.cut.MainThreadCutProvider;
import com.flyjingfish.android_aop_core.cut.PermissionOrSingleClickCutProvider;
import pointcut.CutProvider;

import java.util.concurrent.ConcurrentHashMap;

public final class AopCutRegistry {
    public static final ConcurrentHashMap<String, CutProvider> annotationCutProviders = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Object> classCutProviders = new ConcurrentHashMap<>();

    static {
        register("@com.flyjingfish.android_aop_core.annotations.MainThread", new MainThreadCutProvider());
        register("@com.flyjingfish.android_aop_core.annotations.IOThread", new IOThreadCutProvider());
        // The kind picks which cut the shared provider creates. For KindedCutProvider, 0 gives
        // CheckNetworkCut, 1 gives ScheduledCut and any other value gives TryCatchCut.
        register("@com.flyjingfish.android_aop_core.annotations.CheckNetwork", new KindedCutProvider(0));
        register("@com.flyjingfish.android_aop_core.annotations.OnLifecycle", new DoubleClickOrLifecycleCutProvider(1));
        register("@com.flyjingfish.android_aop_core.annotations.TryCatch", new KindedCutProvider(2));
        register("@com.flyjingfish.android_aop_core.annotations.SingleClick", new PermissionOrSingleClickCutProvider(1));
        register("@com.flyjingfish.android_aop_core.annotations.Permission", new PermissionOrSingleClickCutProvider(0));
        register("@com.flyjingfish.android_aop_core.annotations.Delay", new DelayCutProvider());
        register("@com.flyjingfish.android_aop_core.annotations.DoubleClick", new DoubleClickOrLifecycleCutProvider(0));
        register("@com.flyjingfish.android_aop_core.annotations.Scheduled", new KindedCutProvider(1));
        register("@com.flyjingfish.android_aop_core.annotations.CustomIntercept", new CustomInterceptCutProvider());

        classCutProviders.put("com.dratanex.iot.connect.aop.MatchOnClick", new appaop.MatchOnClickProvider());

        // Falls back to the debug initializer when nothing has been registered
        if (annotationCutProviders.isEmpty() || classCutProviders.isEmpty()) {
            // Class.forName runs the named class's static initializer. If that class is absent,
            // the exception is swallowed and both maps stay as they are.
            try {
                Class.forName("com.flyjingfish.android_aop_annotation.utils.DebugAndroidAopInit");
            } catch (ClassNotFoundException ignored) {

            }
        }

    }

    /**
     * Adds or replaces the provider for an annotation key, so a second call with the same key
     * overwrites the first. A null key or provider makes ConcurrentHashMap throw
     * NullPointerException.
     */
    public static void register(String key, CutProvider provider) {
        annotationCutProviders.put(key, provider);
    }
}
