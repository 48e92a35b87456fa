/*
 * Another kind-dispatched two-argument callback around a stored target: kinds 0 and 1 provide
 * dependency-injection objects from an AppModule or a Context, kind 3 and the default make calls
 * with p1 as i_2, and kind 2 builds a packed Long wrapper.
 */
package app.di

import android.content.Context
import android.view.textclassifier.TextClassification
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.contextmenu.internal.d0_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.unit.LayoutDirection
import com.dratanex.iot.connect.di.AppModule
import app.unit.l_2
import org.koin.android.ext.koin.KoinExtKt
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ModuleFunction : Function2<Any?, Any?, Any?> {
    val kind: Int
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }
    constructor(target: TextLinkScope, i: Int) : this(target as Any, 3)
    /**
     * Kind 0 ignores both arguments. For kind 2, p1.a shr 32 passes the high half, so
     * 0x0000000A00000014 passes 10; shifting the result left by 32 puts its low 32 bits in the
     * high half and leaves the low half zero.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> (target as AppModule).powerBankBleManager(
            )
            1 -> KoinExtKt.b(
                target as Context, p1 as Scope,
                p2 as ParametersHolder
            )
            // Offset with the aligned x in the high 32 bits and y = 0.
            2 -> n1.j_2(((target as androidx.compose.ui.d_2.a_2).a(
                    0, ((p1 as l_2).a shr 32).toInt(), p2 as LayoutDirection
                ).toLong() shl 32) or (0L and 0xFFFFFFFFL))
            3 -> {
                (target as TextLinkScope).a(p1 as i_2, f9.a_2.J(1))
                Unit
            }
            else -> d0_2.a((target as TextClassification), p1 as i_2)
        }
    }
}
