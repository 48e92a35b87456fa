/*
 * Acts as a target for woven calls and as a bitmap releaser, and carries static helpers. invoke
 * casts the positional arguments in p2 to the types the chosen handler takes and ignores p1. The
 * companion keeps a shared instance created on demand with selector 3, beside parsing, packing and
 * view-lookup helpers that share no state.
 */
package com.dratanex.iot.connect.ui.user

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.bottomsheet.DimmingViewManager
import com.dratanex.commonui.dialog.ImageSelectDialog
import com.dratanex.uikit.dialog.UInputDialog
import h5.c_2
import kotlin.reflect.KClass
import app.serial.b_2
import app.serial.e_2
import sg.u0_2

class AopViewDispatcher(@JvmField val selector: Int) : AopMethodInvoker, c_2 {
    // Forwards a woven call to the generated handler chosen by the selector.
    override fun invoke(p1: Any?, p2: Array<Any?>): Any? {
        // Selector 3, which getInstance uses, has no branch of its own, so it reaches the else
        // branch like any other unlisted value.
        when (selector) {
            0 -> PermissionActivity.`initObserver$lambda$4`(
                      p2[0] as PermissionActivity,
                      p2[1] as View
                  )
            1 -> PersonalCenterActivityNew.`initListener$lambda$6`(
                      p2[0] as View
                  )
            2 -> UInputDialog.`configureButtons$lambda$0`(
                      p2[0] as UInputDialog,
                      p2[1] as View
                  )
            4 -> ImageSelectDialog.`onViewCreated$lambda$1`(
                      p2[0] as ImageSelectDialog,
                      p2[1] as View
                  )
            else -> DimmingViewManager.`createDimmingView$lambda$0$0`(
                     p2[0] as Screen,
                     p2[1] as View
                 )
        }
        return null
    }

    override fun release(p1: Any?) {
        (p1 as Bitmap).recycle()
    }

    companion object {
        @JvmField
        var instance: AopViewDispatcher? = null

        @JvmStatic
        fun wrapArray(values: Array<Any?>): Iterator<Any?> =
            values.iterator()

        @JvmStatic
        fun checkParallelism(parallelism: Int) {
            // A level of 0 or below throws IllegalArgumentException with the value in its message.
            require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
        }

        @JvmStatic
        fun parseIntOrNull(string: String): UInt? =
            string.toUIntOrNull(radix = 10)

        @JvmStatic
        fun parseLongOrNull(string: String): ULong? =
            string.toULongOrNull(radix = 10)

        @JvmStatic
        fun getInstance(): AopViewDispatcher? {
            if(instance == null){
                instance = AopViewDispatcher(3)
            }
            return instance
        }

        @JvmStatic
        fun findChildViewById(id: Int, container: View): View? {
            // Only the container's direct children and their subtrees are searched, in child
            // order, so the container's own id never matches. A plain View gives null.
            return when (container) {
                is ViewGroup -> {
                    for (index in 0 until container.childCount) {
                        val match = container.getChildAt(index).findViewById<View>(id)
                        if (match != null) return match
                    }
                    null
                }

                else -> null
            }
        }

        @JvmStatic
        fun packFloatPair(a: Float, b: Float): Long {
            // The shift pushes out the sign extension from toLong, and b is masked to its low 32
            // bits. For 1f and 2f the result is 0x3F80000040000000.
            val aBits = a.toRawBits().toInt().toLong()
            val bBits = b.toRawBits().toInt().toLong() and 0xffffffffL
            return (aBits shl 32) or bBits
        }

        @JvmStatic
        fun packIntToLong(value: Int): Long {
            // The low half is always zero, so 5 packs to 0x0000000500000000.
            return (value.toLong() shl 32) or (0L and 0xffffffffL)
        }

        @JvmStatic
        fun e_2.resolveKClass(): KClass<*>? {
            // A u0_2 is unwrapped by recursing on its original, while b_2 and all other types
            // yield null directly.
            return when (this) {
                is b_2 -> null
                is u0_2 -> original.resolveKClass()
                else -> null
            }
        }
    }
}
