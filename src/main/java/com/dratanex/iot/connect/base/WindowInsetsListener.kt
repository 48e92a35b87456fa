/*
 * Receives window insets and acts according to mode. Mode 0 sets a guideline offset on a
 * BaseCommonActivity. Every other mode recomputes two combined inset values for target and passes
 * them on when they change. The incoming insets are returned unchanged in both cases.
 */
package com.dratanex.iot.connect.base

import android.view.View
import androidx.core.view.v_2
import androidx.core.view.z0_2
import b2.d_2

class WindowInsetsListener(val target: Any, val mode:Int) : v_2 {
    override fun b(v: View, insets: z0_2): z0_2 {
        when(mode){
            0->{
                val activity = target as BaseCommonActivity<*, *>
                with(activity){
                    // With applyTopInset false the guideline begins at 0; otherwise it begins at
                    // the b field of the queried insets.
                    rootBinding.d.setGuidelineBegin(if(applyTopInset) {
                        insets.a.g(519).b
                    }else{
                        0
                    })
                }
            }
            else->{
                with(target as k2.f_2) {
                    // system bars
                    val insetTypeMask = 519
                    val barInsets = insets.a.g(insetTypeMask)
                    // tappable element
                    val tappableInsets = insets.a.g(64)
                    val newBarInsets = d_2.b(barInsets, tappableInsets)
                    val newBarInsetsIgnoringVisibility = d_2.b(
                        insets.a.h(insetTypeMask),
                        insets.a.h(64)
                    )
                    // c and d cache the last values, so equal values skip both the store and the
                    // calls on b's entries.
                    if (!newBarInsets.equals(c) || !newBarInsetsIgnoringVisibility.equals(
                            d
                        )
                    ) {
                        c = newBarInsets
                        d = newBarInsetsIgnoringVisibility
                        for (i in b.indices.reversed()) {
                            b[i].b(
                                newBarInsets,
                                newBarInsetsIgnoringVisibility
                            )
                        }
                    }
                }
            }
        }
        return insets
    }
}
