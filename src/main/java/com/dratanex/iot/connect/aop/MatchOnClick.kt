package com.dratanex.iot.connect.aop

import aspect.AopAspect
import com.flyjingfish.android_aop_core.annotations.SingleClick
import java.lang.reflect.Method
import joinpoint.DestroyAwareCallback
import logging.AppLogger
import app.proxy.Invoker

class MatchOnClick : AopAspect {

    /**
     * Calls routed through this method pick up its own 800 ms single-click window.
     */
    @SingleClick(800)
    private fun debounceProceed(joinPoint: Invoker): Any? {
        AppLogger.d("MatchOnClick","=====debounceProceed=====")
        return joinPoint.proceed()
    }

    /**
     * Callback and its methodHolder are asserted non-null; a null one throws NullPointerException
     * before anything proceeds.
     */
    override fun intercept(callback: DestroyAwareCallback?, desc: String?): Any? {

        AppLogger.d("MatchOnClick","=====invoke=====$desc")
        // Methods that already carry @SingleClick are not debounced a second time
        val annotation = (callback!!.methodHolder!!.method as Method).getAnnotation(SingleClick::class.java)
        if (annotation != null) {
            return callback.proceed()
        } else {
            return debounceProceed(callback)
        }
    }
}
