package com.dratanex.iot.connect.aop

import android.view.View
import com.flyjingfish.android_aop_annotation.CutJoinPoint
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder
import java.util.concurrent.ConcurrentHashMap

/**
 * A click listener joined to its cuts. AndroidAOP's transform weaves every
 * View.OnClickListener.onClick into the MatchOnClick cut (after the cuts of the listener's own
 * click annotations); Maven has no such transform, so a listener passed through here is joined
 * instead, with one holder of resolved cuts per listener class.
 */
class OnClickJoin(private val listener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val holder = holders.getOrPut(listener.javaClass) { CutProviderHolder() }
        val method = listener.javaClass.getMethod("onClick", View::class.java)
        CutJoinPoint.proceed(holder, listener, method, arrayOf(v), invoker, MatchOnClick::class.java.name)
    }

    private companion object {
        val holders = ConcurrentHashMap<Class<*>, CutProviderHolder>()
        val invoker = AopMethodInvoker { target, args -> (target as View.OnClickListener).onClick(args[0] as View) }
    }
}
