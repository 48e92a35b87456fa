/*
 * One `Function0` whose `invoke` picks a task by `mode` and casts `first` and `second` to the
 * types that task expects, so a mismatched pair fails with `ClassCastException`. The tasks are
 * unrelated: building pager or image-cache objects, conditional state writes, a packed-value
 * check, forwarding to MQTT helpers, or posting a toggle update. Each branch returns either its
 * built object or `Unit`.
 */
package androidx.compose.foundation.pager

import androidx.compose.foundation.lazy.layout.q1_2
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.runtime.i1_2
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttSendRequest
import kotlin.Function0
import kotlin.jvm.internal.Ref
import app.range.IntRange
import toggle.ToggleHost
import toggle.ToggleUpdate

/** Merged no-argument task; [mode] selects which captured pair is handled. */
class e_2(
    val mode: Int,
    val first: Any?,
    val second: Any?,
) : Function0 {

    /**
     * Fixes `mode` to 2 and stores the `LongRef` in `first` and the selection state in `second`,
     * which is the order the mode 2 branch casts them in. The third argument is not stored.
     */
    constructor(c: TextFieldSelectionState, b: Ref.LongRef, ref: Ref.LongRef) : this(2, b, c)

    override fun invoke(): Any? {
        when (this.mode) {
            0 -> {
                val b = this.first as androidx.compose.runtime.x_2<*>
                val c = this.second as PagerState
                val value = b.value as z_2
                // Reads the current `IntRange` from the pager's `d.f` state and pairs it with the
                // `z_2` value to build the `q1_2` that is passed on.
                val value1 = c.d.f.value as IntRange
                val q1 = q1_2(value1, value)
                return b0_2(c, value, q1)
            }
            1 -> {
                val b = this.first as androidx.compose.ui.text.input.c0_2
                val c = this.second as i1_2<Any?>
                val current = c.value as androidx.compose.ui.text.input.c0_2
                // Writes `b` into the holder only when `k0_2.c` reports the two `b` fields as
                // unequal or the `c` fields differ, so an equal value is not written again.
                if (!androidx.compose.ui.text.k0_2.c(b.b, current.b) || b.c != current.c) {
                    c.value = b
                }
                return Unit
            }
            2 -> {
                val b = this.first as Ref.LongRef
                val c = this.second as TextFieldSelectionState
                // The mask clears the sign bit of each 32-bit half of the long, so the comparison
                // ignores the signs of both packed values. Any value that does not then match the
                // constant throws `NullPointerException`.
                if ((b.element and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    throw NullPointerException()
                }
                return Unit
            }
            3 -> {
                val source = this.first as UgMqttSdkAdapter
                val request = this.second as MqttSendRequest
                return UgMqttSdkAdapter.runSendRequest(source, request)
            }
            4 -> {
                val manager = this.first as MqttAppManager
                val lease = this.second as MqttAppManager.AdapterLease
                return MqttAppManager.runWithLease(manager, lease)
            }
            5 -> {
                val b = this.first as g6.d_2
                val c = this.second as g6.e_2
                // Reading `value` forces the `Lazy` to initialize on first use. Later calls get
                // the same instance.
                val value = (b.a as Lazy<*>).value as com.facebook.cache.disk.f_2
                val b1 = c.b
                // The byte-buffer factory is chosen by `c.e`, and the two services are taken from
                // `c.c`, before all six parts go into the `f_2` constructor.
                val pooledByteBufferFactory = b1.b(c.e)
                val pooledByteStreams = b1.c()
                val c1 = c.c
                val service = c1.e()
                val service1 = c1.b()
                val d = c.d
                return com.facebook.imagepipeline.cache.f_2(value, pooledByteBufferFactory, pooledByteStreams, service, service1, d)
            }
            else -> {
                // Handles every mode outside 0 to 5, including negative ones. The update is posted
                // only while the host reports itself active; otherwise the call does nothing.
                val b = this.first as ToggleHost
                val c = this.second as Boolean
                if (b.isActive()) {
                    b.post(ToggleUpdate(c, b))
                }
                return Unit
            }
        }
    }
}
