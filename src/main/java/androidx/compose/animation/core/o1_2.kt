/*
 * Builds one-argument callbacks chosen by the index a, each using the two captured values b and c
 * and, in most branches, the argument passed to invoke. Each branch casts b, c and the argument to
 * the types its index expects. An instance built with the wrong index for its values therefore
 * fails with ClassCastException only when the callback runs. Indexes outside 0 to 8 fall to the
 * default branch.
 */
package androidx.compose.animation.core

import android.content.Context
import android.widget.CheckBox
import androidx.compose.foundation.text.TextLinkScope
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import com.dratanex.iot.connect.guide.GuideDisplayData
import com.dratanex.iot.connect.ui.demo.CheckedChangeLogger
import com.dratanex.iot.connect.viewModel.ScanTargetDevUiState
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import navigation.NavGraphBuilder
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.mp.KoinPlatform
import unit.DpPacked
import unit.PackedSize
import unit.PixelDensity

/** Single-argument callbacks, one per index, each capturing two values. */
class o1_2(
    @JvmField val a: Int,
    @JvmField val b: Any?,
    @JvmField val c: Any?
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?): Any? = when (a) {
        0 -> {
            val it = b as Transition<Any?>
            val observer = c as Transition<Any?>.d_2<*, *>
            // The observer is added to the list before the follow-up call, which then receives
            // both the transition and the observer.
            it.i.add(observer)
            androidx.activity.compose.g_2(1, it, observer)
        }
        1 -> {
            val it = b as androidx.compose.foundation.interaction.i_2
            val interaction = c as androidx.compose.foundation.interaction.g_2
            it.b(interaction)
            Unit
        }
        2 -> {
            val it = b as androidx.compose.foundation.layout.x0_2
            val placeable = c as androidx.compose.ui.layout.i1_2
            val placementScope = receiver as androidx.compose.ui.layout.i1_2.a_2
            // The offset arrives packed in a Long: the high 32 bits hold x and the low 32 bits
            // hold y, so 0x0000000500000003 gives x = 5 and y = 3.
            val pixelOffset = it.o.invoke(placementScope).a
            val intX = (pixelOffset shr 32).toInt()
            val intY = (pixelOffset and 0xFFFFFFFFL).toInt()
            // The flag p picks which of the two placement calls is used for the same coordinates.
            if (it.p) {
                androidx.compose.ui.layout.i1_2.a_2.u(placementScope, placeable, intX, intY)
            } else {
                androidx.compose.ui.layout.i1_2.a_2.B(placementScope, placeable, intX, intY, null, 12)
            }
            Unit
        }
        3 -> {
            val it = b as TextLinkScope
            val listener = c as Function1<*, *>
            it.c.add(listener)
            TextLinkScope.a(it, listener)
        }
        4 -> {
            val it = b as PixelDensity
            val s = c as androidx.compose.runtime.i1_2<Any?>
            val pSize = receiver as DpPacked
            val widthPx = it.toPx(DpPacked.unpackX(pSize.packed))
            val heightPx = it.toPx(DpPacked.unpackY(pSize.packed))
            // Width goes into the high half and height into the low half, each truncated to a
            // whole number first, so 10.7 by 4.0 px becomes (10 shl 32) or 4. The mask stops a
            // negative height from filling the high bits with ones.
            val sizeLong: Long = (widthPx.toLong() shl 32) or (heightPx.toLong() and 0xFFFFFFFFL)
            s.value = PackedSize(sizeLong)
            Unit
        }
        5 -> {
            val host = b as ReactHostImpl
            val bundle = c as JSBundleLoader
            val instance = receiver as ReactInstance
            ReactHostImpl.r(host, bundle, instance)
        }
        6 -> {
            val log = b as StringBuilder
            val eventCount = c as androidx.compose.runtime.i1_2<Any?>
            val context = receiver as Context
            CheckBox(context).apply {
                text = "12. OnCheckedChange (不应被hook)"
                textSize = 14f
                setOnCheckedChangeListener(CheckedChangeLogger(log, eventCount))
            }
        }
        7 -> {
            val webUrl = b as String
            val title = c as String
            val n = receiver as NavGraphBuilder
            // The type is written straight into the argument bundle, while the URL and title go
            // through putString.
            n.args.bundle.putInt("type", 0)
            n.putString("webUrl", webUrl)
            n.putString("title", title)
            Unit
        }
        8 -> {
            val currentName = b as String
            val cachedInfo = c as GuideDisplayData
            val current = receiver as ScanTargetDevUiState
            ScanTargetDevViewModel.updateState(currentName, cachedInfo, current)
        }
        else -> {
            val level = b as Level
            val msg = c as List<*>
            val koin = receiver as KoinApplication
            KoinPlatform.a(level, msg, koin)
        }
    }
}
