/*
 * Bundles several unrelated two-argument callbacks into one class: the kind fixed at construction
 * picks the branch in invoke, which casts the stored target and both arguments to the types that
 * branch expects. If the target or arguments do not match the kind, the cast throws
 * ClassCastException.
 */
package app.di

import android.graphics.RectF
import androidx.compose.foundation.text.CoreTextFieldKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.i_2
import androidx.compose.ui.text.g0_2
import com.dratanex.iot.connect.di.AppModule
import com.dratanex.iot.connect.manager.PowerBankBleManager
import app.unit.l_2
import org.koin.core.scope.Scope

class ConnectorFunction : Function2<Any?, Any?, Any?> {
    val kind: Int
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }
    constructor(target: Any?, i: Int, kind: Int) {
        this.target = target
        this.kind = kind
    }
    /**
     * For kind 2, masking with 0xFFFFFFFF stops a negative Int result from sign-extending into the
     * high half, so -1 becomes 0x00000000FFFFFFFF. Only the low 32 bits of p1.a are passed on.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> (target as AppModule).powerBankBleConnector(
                (p1 as Scope).get<PowerBankBleManager>(
                    null,
                    null
                )
            )
            1 -> {
                androidx.compose.foundation.layout.i_2.a(
                    (target as androidx.compose.ui.h), p1 as i_2, f9.a_2.J(1)
                )
                Unit
            }
            // Offset with x = 0 and the aligned y in the low 32 bits.
            2 -> n1.j_2(((target as androidx.compose.ui.d_2.b_2).a(
                    0, ((p1 as l_2).a and 0xFFFFFFFFL).toInt()
                ).toLong() and 0xFFFFFFFFL) or (0L shl 32))
            3 -> {
                CoreTextFieldKt.d(
                    target as TextFieldSelectionManager,
                    p1 as i_2,
                    f9.a_2.J(1)
                )
                Unit
            }
            4 -> (target as g0_2).a(x0.c_2.q(p1 as RectF), x0.c_2.q(p2 as RectF))
            else -> {
                val index = kotlin.text.r_2.S0(
                    p1 as CharSequence,
                    (target as CharArray),
                    p2 as Int,
                    false
                )
                // A negative index means no match and yields null; otherwise the pair holds the
                // found index and a match length of 1.
                if (index < 0) null else Pair(index, 1)
            }
        }
    }
}
