package app.ui.input

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.p0_2
import androidx.compose.foundation.text.input.internal.i_2
import androidx.compose.material3.carousel.m_2
import androidx.compose.ui.graphics.f1_2
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.ComposeViewContext
import androidx.core.view.s0_2
import androidx.emoji2.text.f_2
import androidx.recyclerview.widget.RecyclerView
import app.proxy.ValueCasts
import checks.NullChecks
import ui.support.ViewAopInvoker
import coil3.util.k_2
import com.facebook.imagepipeline.cache.t_2
import com.facebook.imagepipeline.cache.v_2
import com.swmansion.rnscreens.CustomSearchView
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.core.DratanexRnActivity
import com.dratanex.device.mqtt.MqttMessageSource
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.DeviceBigCardAdapter
import com.dratanex.iot.connect.adapter.DeviceListAdapter
import com.dratanex.iot.connect.adapter.ManuallyDevAdapter
import com.dratanex.iot.connect.adapter.NewHomeDeviceAdapter
import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter
import com.dratanex.iot.connect.adapter.WifiListAdapter
import com.dratanex.iot.connect.base.BaseAdapter
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import com.dratanex.iot.connect.viewModel.PB610WallpaperItem
import decode.EncodedImageInfo
import devices.DeviceItem
import events.EventPayload
import functions.NoArgFunction
import geometry.OffsetMath
import numbers.FloatRounding
import perf.RnPerfLogger
import pointer.AxisFilter
import pointer.PointerSample
import resize.TargetSize
import sizing.Extent
import sizing.SizeSpec
import textspans.GlyphSpan
import java.lang.ref.WeakReference
import java.net.URI
import java.text.BreakIterator
import java.util.Locale

class AppUtils(@JvmField val dispatchId: Int) : i_2, s0_2, k_2, t_2, com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {

    companion object {
        @JvmField var appContext: Context? = null

        @JvmStatic fun isNotEmpty(list: ArrayList<*>): Boolean { return !list.isEmpty() }
        @JvmStatic fun isNodeLayoutRoot(node: LayoutNode): Boolean { return if (node.i != null) { val nodeParent = node.L(); !(nodeParent != null && nodeParent.i != null) || node.H.b } else { false } }
        /**
         * Throws on an empty list.
         */
        @JvmStatic fun removeLast(list: ArrayList<Any?>): Any? { return list.removeAt(list.size - 1) }
        /**
         * The Long holds x in its high 32 bits and y in its low 32 bits. Axis 1 takes x and axis 2
         * takes y; any other axis returns the position unchanged. The chosen value goes into the x
         * slot for Horizontal and the y slot otherwise, with the other slot zeroed. For example,
         * (3f, 5f) with axis 2 and Horizontal gives (5f, 0f).
         */
        @JvmStatic fun getOrientedOffset(sample: PointerSample, orientation: Orientation?, axisFilter: AxisFilter): Long { return if (orientation == null) sample.position else when(axisFilter.axis) { 1 -> java.lang.Float.intBitsToFloat((sample.position shr 32).toInt()); 2 -> java.lang.Float.intBitsToFloat((sample.position and 0xffffffffL).toInt()); else -> return sample.position }.let { primary -> if (orientation == Orientation.Horizontal) (java.lang.Float.floatToRawIntBits(primary).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(0f).toLong() and 0xffffffffL) else (java.lang.Float.floatToRawIntBits(0f).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(primary).toLong() and 0xffffffffL) } }
        /**
         * This uses the same axis projection as getOrientedOffset, applied to the velocity.
         */
        @JvmStatic fun getOrientedVelocity(sample: PointerSample, orientation: Orientation?, axisFilter: AxisFilter): Long { val velocity = sample.velocity; if (orientation == null) return velocity; val primary = when(axisFilter.axis) { 1 -> java.lang.Float.intBitsToFloat((velocity shr 32).toInt()); 2 -> java.lang.Float.intBitsToFloat((velocity and 0xffffffffL).toInt()); else -> return velocity }; return if (orientation == Orientation.Horizontal) (java.lang.Float.floatToRawIntBits(primary).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(0f).toLong() and 0xffffffffL) else (java.lang.Float.floatToRawIntBits(0f).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(primary).toLong() and 0xffffffffL) }
        /**
         * Only bits 31, 29 and 27 can survive. Each is set when it or the bit just below it is
         * set, and every other bit is cleared. For example, 0x04000000 gives 0x08000000.
         */
        @JvmStatic fun swapAlternateBits(x: Int): Int { return ((x and 0x54000000) shl 1) or (x and 0xa8000000.toInt()) }
        /**
         * Only the lowercased scheme, the lowercased host and the raw path are kept; port, query,
         * fragment and user info are dropped. A relative path with no scheme or authority is
         * returned as is. An opaque or hostless URI, or any parse failure, gives the placeholder.
         */
        @JvmStatic fun sanitizeUrl(url: String): String { val invalid = "<invalid-url>"; if (url.isEmpty()) return url; return try { val uri = URI(url); val scheme = uri.scheme?.lowercase(Locale.ROOT); val host = uri.host?.lowercase(Locale.ROOT); if (scheme.isNullOrEmpty() || host.isNullOrEmpty()) { if (scheme != null || uri.rawAuthority != null) invalid else uri.rawPath ?: "" } else { "$scheme://$host${uri.rawPath ?: ""}" } } catch (_: Throwable) { invalid } }
        /**
         * The float bits go high, f1 goes to bit 0 and f2 to bit 1. For example, 1f with both
         * flags set has 3 in the low word.
         */
        @JvmStatic fun packFloatWithFlags(v: Float, f1: Boolean, f2: Boolean): Long { val flags = (if (f1) 1L else 0L) or (if (f2) 2L else 0L); return (java.lang.Float.floatToRawIntBits(v).toLong() shl 32) or (flags and 0xffffffffL) }
        @JvmStatic fun packTwoFloats(x: Float, y: Float): Long { val packed = (java.lang.Float.floatToRawIntBits(x).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(y).toLong() and 0xffffffffL); f1_2.c; return packed }
        @JvmStatic fun updateVelocityTracker(tracker: androidx.compose.foundation.lazy.staggeredgrid.k_2, sample: PointerSample, orientation: Orientation?, axisFilter: AxisFilter, history: p0_2, origin: Long) {
            val samples = history.b; val position = sample.position; val pressed = sample.pressed; val startX = java.lang.Float.intBitsToFloat((position shr 32).toInt()); val startY = java.lang.Float.intBitsToFloat((position and 0xffffffffL).toInt()); val previousPressed = sample.previousPressed
            // A new press drops samples from the previous gesture so they do not leak into the
            // average.
            if (!previousPressed && pressed) { history.a = 0; samples.clear() }
            var x2 = startX; var y2 = startY
            // Smooths the position over the last three samples
            if (!isReleasedPointer(sample) && (previousPressed || !pressed)) { if (samples.size == 3) samples[history.a++] = sample else samples.add(sample); if (history.a == 3) history.a = 0; val xs = samples.map { java.lang.Float.intBitsToFloat(((it as PointerSample).position shr 32).toInt()) }; x2 = xs.average().toFloat(); val ys = samples.map { java.lang.Float.intBitsToFloat(((it as PointerSample).position and 0xffffffffL).toInt()) }; y2 = ys.average().toFloat() }
            val packed = (java.lang.Float.floatToRawIntBits(x2).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(y2).toLong() and 0xffffffffL)
            // An axis other than 1 or 2 sends the smoothed position without projection.
            if (orientation != null) { val primary = when(axisFilter.axis) { 1 -> java.lang.Float.intBitsToFloat((packed shr 32).toInt()); 2 -> java.lang.Float.intBitsToFloat((packed and 0xffffffffL).toInt()); else -> { (tracker.b as androidx.compose.ui.input.pointer.util.a_2).a(sample.uptimeMillis, OffsetMath.shift(packed, origin)); return } }; val oriented = if (orientation == Orientation.Horizontal) (java.lang.Float.floatToRawIntBits(primary).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(0f).toLong() and 0xffffffffL) else (java.lang.Float.floatToRawIntBits(0f).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(primary).toLong() and 0xffffffffL); (tracker.b as androidx.compose.ui.input.pointer.util.a_2).a(sample.uptimeMillis, OffsetMath.shift(oriented, origin)); return }
            (tracker.b as androidx.compose.ui.input.pointer.util.a_2).a(sample.uptimeMillis, OffsetMath.shift(packed, origin))
        }
        /**
         * This is true only on the frame where the pointer lifts.
         */
        @JvmStatic fun isReleasedPointer(sample: PointerSample): Boolean { return sample.previousPressed && !sample.pressed }
        @JvmStatic fun matchesKeyCode(keyCode: Int, event: KeyEvent): Boolean { return (ViewAopInvoker.toComposeKeyId(event) shr 32).toInt() == keyCode }
        @JvmStatic fun appendJsonString(builder: StringBuilder, value: String?) { if (value == null) { builder.append("null"); return }; builder.append('"'); value.forEach { ch -> when (ch) { '\\' -> builder.append("\\\\"); '"' -> builder.append("\\\""); '\n' -> builder.append("\\n"); '\r' -> builder.append("\\r"); '\t' -> builder.append("\\t"); else -> if (ch.isISOControl()) { builder.append("\\u"); builder.append(ch.code.toString(16).padStart(4, '0')) } else { builder.append(ch) } } }; builder.append('"') }
        /**
         * Returns the depth, where start is 0, of the farthest ancestor that carries the same tag
         * as the nearest tagged view. The walk stops at the first differing tag. For example,
         * untagged start, A, A, B gives 2. With no tag found it returns Int.MAX_VALUE.
         */
        @JvmStatic fun findTagDepth(tagId: Int, start: View): Int { var index = 0; var matchedDepth = Int.MAX_VALUE; var view: View? = start; var tag: Any? = null; while (view != null) { val viewTag = view.getTag(tagId); if (viewTag != null) { if (tag == null) tag = viewTag else if (viewTag != tag) return matchedDepth; matchedDepth = index }; index++; val parent = RnPerfLogger.parentOf(view); view = if (parent is View) parent else null }; return matchedDepth }
        @JvmStatic fun nextGraphemeBoundary(offset: Int, text: String): Int {
            val emojiCompat = getInitializedEmojiCompat()
            var boundary: Int? = null
            if (emojiCompat != null) {
                if (emojiCompat.c() != 1) throw IllegalStateException("Not initialized yet")
                NullChecks.checkNotNull(text, "charSequence cannot be null")
                val processor: f_2 = emojiCompat.e.b
                val charSequence: CharSequence = text
                // An offset outside the text skips the emoji lookup and falls back to
                // BreakIterator.
                val spanEnd = if (offset >= 0 && offset < text.length) {
                    val spanned = charSequence as? Spanned
                    val spans = spanned?.getSpans(offset, offset + 1, GlyphSpan::class.java)
                    // The processor only scans 16 chars on either side of offset. For example,
                    // offset 40 in a 100-char text scans 24 to 56.
                    if (spanned != null && spans != null && spans.isNotEmpty()) spanned.getSpanEnd(spans[0]) else processor.c(text, maxOf(0, offset - 16), minOf(text.length, offset + 16), Int.MAX_VALUE, true, f_2.c_2(offset)).c
                } else -1
                if (spanEnd != -1) boundary = spanEnd
            }
            // BreakIterator.following throws when offset lies outside 0..text.length.
            return boundary ?: BreakIterator.getCharacterInstance().apply { setText(text) }.following(offset)
        }
        /**
         * The emoji lookup starts at offset - 1, so a boundary at offset itself is not returned.
         */
        @JvmStatic fun previousGraphemeBoundary(offset: Int, text: String): Int { val emojiCompat = getInitializedEmojiCompat(); var boundary: Int? = null; if (emojiCompat != null) { val start = emojiCompat.b(text, maxOf(0, offset - 1)); if (start != -1) boundary = start }; return boundary ?: BreakIterator.getCharacterInstance().apply { setText(text) }.preceding(offset) }
        /**
         * An unattached view is returned as is. The walk stops at the nearer of the two owner
         * depths, or earlier at a view holding a ComposeViewContext. If the root is reached, the
         * view just below the root is returned.
         */
        @JvmStatic fun findLifecycleRootView(view: View): View { if (!view.isAttachedToWindow) return view; val lifecycleDepth = findTagDepth(R.id.view_tree_lifecycle_owner, view); val savedStateDepth = findTagDepth(R.id.view_tree_saved_state_registry_owner, view); val targetDepth = minOf(lifecycleDepth, savedStateDepth); var depth = 0; var currentView: View? = view; var previousView = view; var beforePreviousView = view; while (currentView != null) { if (depth == targetDepth) { return if (currentView.parent is ViewGroup) currentView else previousView }; if (getComposeViewContext(currentView) != null) return currentView; depth++; val parent = RnPerfLogger.parentOf(currentView); val next = if (parent is View) parent else null; beforePreviousView = previousView; previousView = currentView; currentView = next }; return beforePreviousView }
        @JvmStatic fun getComposeViewContext(view: View): ComposeViewContext? { return (view.getTag(R.id.androidx_compose_ui_view_compose_view_context) as? WeakReference<*>)?.get() as ComposeViewContext? }
        /**
         * Returns null unless EmojiCompat is configured and its load state is 1, the state
         * nextGraphemeBoundary requires.
         */
        @JvmStatic fun getInitializedEmojiCompat(): androidx.emoji2.text.d_2? { if (androidx.emoji2.text.d_2.d()) { val emojiCompat = androidx.emoji2.text.d_2.a(); if (emojiCompat.c() == 1) return emojiCompat }; return null }
        /**
         * Both sides are scaled by 4/3 and truncated before comparing, with 2048 as the default
         * target. 1536 gives 2048 and passes; 1535 gives 2046 and fails.
         */
        @JvmStatic fun isLargeEnough(width: Int, height: Int, targetSize: TargetSize?): Boolean { if (targetSize == null) { if ((width * 1.3333334f).toInt() >= 2048 && (height * 1.3333334f).toInt() >= 2048) return true } else { if ((width * 1.3333334f).toInt() >= targetSize.width && (height * 1.3333334f).toInt() >= targetSize.height) return true }; return false }
        /**
         * A rotation of 90 or 270 swaps width and height before the size check.
         */
        @JvmStatic fun isImageLargeEnough(image: EncodedImageInfo?, targetSize: TargetSize?): Boolean { if (image == null) return false; image.ensureMetadataParsed(); val orientation = image.rotationAngle; if (orientation != 90 && orientation != 270) { image.ensureMetadataParsed(); val width = image.width; image.ensureMetadataParsed(); return isLargeEnough(width, image.height, targetSize) }; image.ensureMetadataParsed(); val height = image.height; image.ensureMetadataParsed(); return isLargeEnough(height, image.width, targetSize) }
        /**
         * Returns 0 when l is false. Leading indices read keylineList from its end, and trailing
         * indices read items. The trailing rule wins when both apply.
         */
        @JvmStatic fun calculateCarouselScrollOffset(state: m_2, index: Int, itemCount: Int): Int { val carouselState = state; val l = carouselState.l; val matches = carouselState.a; val items = carouselState.c; val keylineList = carouselState.b; if (!l) return 0; val stackSize = (matches.f - matches.e) + keylineList.size; val trailingSize = (matches.f - matches.e) + items.size; var offset = FloatRounding.round(matches.c().c - (carouselState.a() / 2f)); if (index < stackSize) offset = FloatRounding.round(keylineList[minOf(keylineList.size - 1, maxOf(0, (stackSize - 1) - index))].c().c - (carouselState.a() / 2f)); if (itemCount > (matches.f - matches.e) + 1 && index >= itemCount - trailingSize) offset = FloatRounding.round(items[minOf(items.size - 1, maxOf(0, index - (itemCount - trailingSize)))].c().c - (carouselState.a() / 2f)); return offset }
    }

    /**
     * The argument is ignored; the dispatch id is always 16.
     */
    constructor(value: v_2) : this(16)

    override fun d() = Unit
    override fun e(value: Any?) { val payload = value as EventPayload }
    /**
     * This is shared across instances under one lock. The entry count is refreshed every 30 calls
     * or after 30 s and cached between refreshes. A null list counts as zero entries, and the
     * result is true below 800.
     */
    override fun f(): Boolean { synchronized(coil3.util.i_2.a) { if (coil3.util.i_2.c++ >= 30 || SystemClock.uptimeMillis() > coil3.util.i_2.d + 30000) { coil3.util.i_2.c = 0; coil3.util.i_2.d = SystemClock.uptimeMillis(); coil3.util.i_2.e = (coil3.util.i_2.b.list() ?: arrayOf<String>()).size < 800 }; return coil3.util.i_2.e } }
    override fun g() = Unit
    /**
     * A non-fixed dimension counts as unbounded, and both sides must exceed 100 px. For example,
     * 100 x 500 fails.
     */
    override fun h(size: SizeSpec): Boolean { val width = size.width as? Extent.Fixed; val widthPx = width?.px ?: Int.MAX_VALUE; val heightPx = (size.height as? Extent.Fixed)?.px ?: Int.MAX_VALUE; return widthPx > 100 && heightPx > 100 }
    override fun i(value: Any?) { val payload = value as EventPayload }
    override fun j(value: Any?) { val payload = value as EventPayload }
    /**
     * dispatchId picks the target and fixes how args are ordered and cast. Any id not listed,
     * including 16, goes to the WebViewErrorHelper branch. The call always returns null.
     */
    override fun invoke(target: Any?, args: Array<Any?>): Any? {
        when (dispatchId) {
            18 -> CustomSearchView.`_init_$lambda$0`(args[0] as CustomSearchView, args[1] as View)
            20 -> (target as DratanexRnActivity).`onCreate`(args[0] as Bundle?)
            22 -> DeviceBigCardAdapter.`cardBinder$lambda$0$2`(args[0] as DeviceBigCardAdapter, args[1] as DeviceItem, args[2] as View)
            23 -> DeviceListAdapter.`cardBinder$lambda$0$2`(args[0] as DeviceListAdapter, args[1] as DeviceItem, args[2] as View)
            24 -> ManuallyDevAdapter.`onBindViewHolder$lambda$0`(args[0] as ManuallyDevAdapter, ValueCasts.toInt(args[1]), args[2] as View)
            25 -> NewHomeDeviceAdapter.`usbPbItemBinder$lambda$0$1`(args[0] as NewHomeDeviceAdapter, args[1] as HomeDevice.USBPBDevice, args[2] as View)
            26 -> PB610WallpaperAdapter.`bind$lambda$1`(args[0] as PB610WallpaperItem, args[1] as PB610WallpaperAdapter, args[2] as View)
            27 -> WifiListAdapter.`titleBinder$lambda$1$2`(args[0] as WifiListAdapter, args[1] as View)
            28 -> BaseAdapter.`onBindViewHolder$lambda$0`(args[0] as BaseAdapter<*, *>, args[1] as RecyclerView.f0_2, args[2], ValueCasts.toInt(args[3]), args[4] as View)
            else -> WebViewErrorHelper.`showErrorView$lambda$2`(args[0] as NoArgFunction, args[1] as View)
        }
        return null
    }
}
