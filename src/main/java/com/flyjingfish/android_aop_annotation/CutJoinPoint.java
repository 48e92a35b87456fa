package com.flyjingfish.android_aop_annotation;

import android.content.pm.PackageManager;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod;
import com.flyjingfish.android_aop_annotation.utils.AopCutRegistry;
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker;
import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cutentry.CutEntry;
import kotlin.jvm.functions.Function0;
import pointcut.CutProvider;

/**
 * Runs one call of a joined method through its cuts, the work AndroidAOP's Gradle transform
 * weaves into each annotated method. Maven has no such transform, so the joined call sites call
 * proceed here. The cuts come from the project's registry (AopCutRegistry): one per annotation on
 * the method that has a provider, then the match-class cut, resolved once into the method's
 * CutProviderHolder. The last proceed() runs the method body through its AopMethodInvoker.
 * It sits in this package because ProceedJoinPoint's setters are package-private in the served
 * runtime (android-aop-annotation 1.3.1).
 */
public final class CutJoinPoint {
    private CutJoinPoint() {
    }

    /**
     * Returns the body's result when every cut proceeded at once; a cut that skips the call (a
     * click inside the single-click window) or proceeds later (Delay, IOThread) gives null.
     */
    public static Object proceed(CutProviderHolder holder, Object target, Method method, Object[] args,
                                 AopMethodInvoker invoker, String matchClassName) {
        CutEntry entry = holder.cutProvider;
        if (entry == null) {
            synchronized (holder) {
                entry = holder.cutProvider;
                if (entry == null) {
                    entry = resolve(method, matchClassName);
                    holder.cutProvider = entry;
                }
            }
        }
        final CutEntry cuts = entry;
        final int steps = cuts.cuts.size() + (cuts.matchCut != null ? 1 : 0);
        if (steps == 0) {
            return invokeBody(invoker, target, args);
        }
        final ProceedJoinPoint joinPoint = new ProceedJoinPoint(method.getDeclaringClass(), args);
        joinPoint.target = target;
        joinPoint.setOriginalMethod(method);
        joinPoint.setTargetMethod(method);
        // Every proceed() goes to the listener, which runs the next cut or, after the last one,
        // the body through the invoker.
        joinPoint.setHasNext(true);
        final Object[] result = new Object[1];
        final AtomicInteger next = new AtomicInteger();
        final Runnable step = () -> {
            int i = next.getAndIncrement();
            if (i < cuts.cuts.size()) {
                cuts.cuts.get(i).invoke(joinPoint, cuts.annotations.get(i));
            } else if (i == cuts.cuts.size() && cuts.matchCut != null) {
                cuts.matchCut.invoke(joinPoint, method.getName());
            } else {
                result[0] = invokeBody(invoker, target, joinPoint.args);
            }
        };
        joinPoint.setOnInvokeListener(ignored -> step.run());
        step.run();
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static CutEntry resolve(Method method, String matchClassName) {
        List<Annotation> annotations = new ArrayList<>();
        List<BasePointCut<Annotation>> cuts = new ArrayList<>();
        for (Annotation annotation : method.getAnnotations()) {
            CutProvider provider = AopCutRegistry.annotationCutProviders.get("@" + annotation.annotationType().getName());
            if (provider != null) {
                annotations.add(annotation);
                cuts.add((BasePointCut<Annotation>) provider.create());
            }
        }
        MatchClassMethod matchCut = null;
        Object matchProvider = matchClassName == null ? null : AopCutRegistry.classCutProviders.get(matchClassName);
        if (matchProvider != null) {
            matchCut = ((Function0<MatchClassMethod>) matchProvider).invoke();
        }
        return new CutEntry(method, annotations, cuts, matchCut);
    }

    private static Object invokeBody(AopMethodInvoker invoker, Object target, Object[] args) {
        try {
            return invoker.invoke(target, args);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
