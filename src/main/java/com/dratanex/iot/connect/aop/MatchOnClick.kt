package com.dratanex.iot.connect.aop

import com.flyjingfish.android_aop_annotation.CutJoinPoint
import com.flyjingfish.android_aop_annotation.ProceedJoinPoint
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder
import com.flyjingfish.android_aop_core.annotations.SingleClick
import logging.AppLogger

class MatchOnClick : MatchClassMethod {

    /**
     * Calls routed through this method pick up its own 800 ms single-click window.
     */
    @SingleClick(800)
    private fun debounceProceed(joinPoint: ProceedJoinPoint): Any? {
        AppLogger.d("MatchOnClick","=====debounceProceed=====")
        return joinPoint.proceed()
    }

    /**
     * The joined method is looked up again from the callback's target method to read its
     * annotations.
     */
    override fun invoke(callback: ProceedJoinPoint, desc: String): Any? {

        AppLogger.d("MatchOnClick","=====invoke=====$desc")
        // Methods that already carry @SingleClick are not debounced a second time
        val method = callback.targetMethod
        val annotation = method.declaringClass.getDeclaredMethod(method.name, *method.parameterTypes).getAnnotation(SingleClick::class.java)
        if (annotation != null) {
            return callback.proceed()
        } else {
            return CutJoinPoint.proceed(debounceHolder, this, debounceMethod, arrayOf(callback), debounceInvoker, null)
        }
    }

    // What the AndroidAOP transform weaves into debounceProceed, so its @SingleClick takes effect:
    // one holder for its cuts (one window for every hooked click) and the invoker of its body.
    private companion object {
        val debounceHolder = CutProviderHolder()
        val debounceMethod = MatchOnClick::class.java.getDeclaredMethod("debounceProceed", ProceedJoinPoint::class.java)
        val debounceInvoker = AopMethodInvoker { target, args -> (target as MatchOnClick).debounceProceed(args[0] as ProceedJoinPoint) }
    }
}
