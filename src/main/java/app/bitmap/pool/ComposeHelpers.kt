/*
 * Gathers unrelated static helpers (Compose composer bookkeeping for pinnable lazy items and pager
 * state, packed-long float and flag reading with an ordering over it, argument checks, text line
 * bounds, a React Native inset map and string forms of bundles and arrays) together with an
 * instance that dispatches by index to one of a fixed set of UI methods. The composer helpers
 * share one pattern: read a remembered value, then rebuild and store it when inputs changed or
 * nothing is stored yet. Packed longs carry a float in the high 32 bits and flag bits at bits 0
 * and 1, which unpackFloat, hasFirstFlag, hasSecondFlag and comparePacked read together. The only
 * shared state is the lazily created instance behind getInstance.
 */
package app.bitmap.pool

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.e0_2
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.layout.v0_2
import androidx.compose.foundation.lazy.layout.w0_2
import androidx.compose.foundation.lazy.layout.y0_2
import androidx.compose.foundation.pager.l0_2
import androidx.compose.runtime.f0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.q0_2
import androidx.compose.ui.graphics.i0_2
import androidx.compose.ui.layout.PinnableContainerKt
import androidx.compose.ui.layout.h1_2
import androidx.lifecycle.y_2

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.PixelUtil
import com.dratanex.iot.connect.adapter.DeviceBigCardAdapter
import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter
import com.dratanex.iot.connect.base.BaseCommonActivity
import com.dratanex.iot.connect.producttest.PortControlDialog
import com.dratanex.iot.connect.producttest.ValueInputDialog
import com.dratanex.iot.connect.ui.SplashActivity
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog
import com.dratanex.iot.connect.ui.dialog.SingleChoiceDialog
import com.dratanex.iot.connect.ui.dialog.common.VerticalButtonCommonDialog
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.iot.connect.ui.user.ChangePasswordActivity
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity
import com.dratanex.iot.connect.viewModel.PB610WallpaperItem
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker

import app.device.DeviceItem
import app.proxy.ValueCasts
import app.unit.PackedOffsets

import java.util.Arrays

import kotlin.math.atan2

class ComposeHelpers(index: Int) : BitmapSizePolicy, AopMethodInvoker {
    companion object {
        private var instance: ComposeHelpers? = null

        /**
         * Each argument slot gets two bits in dirty. When the matching bits of changed are zero,
         * the slot takes its higher value (4, 32, 256 or 2048) if the composer's check on that
         * argument returns true, and its lower value (2, 16, 128 or 1024) otherwise. When those
         * bits are already set, changed is kept as given.
         */
        @JvmStatic
        fun pinnableItem(
            key: Any?,
            index: Int,
            pinnedItemList: y0_2,
            content: ComposableLambdaImpl,
            composer: i_2,
            changed: Int,
        ) {
            val restartComposer = composer.h(872548579)
            var dirty: Int
            if ((changed and 6) == 0) {
                dirty = (if (restartComposer.D(key)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or if (restartComposer.d(index)) 32 else 16
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or if (restartComposer.D(pinnedItemList)) 256 else 128
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or if (restartComposer.D(content)) 2048 else 1024
            }
            // 0x493 masks bit 0 plus the lower value of each slot, so the second argument is false
            // only when dirty holds exactly 2, 16, 128 and 1024 with bit 0 clear. For example,
            // changed 0 with every check false gives 1170. The false branch calls J() instead of
            // rebuilding.
            if (restartComposer.r(dirty and 1, (dirty and 0x493) != 1170)) {
                val keyChanged = restartComposer.S(key) or restartComposer.S(pinnedItemList)
                var remembered = restartComposer.B()
                val empty = i_2.a_2.a
                // The v0_2 is rebuilt only when S reports a change in key or pinnedItemList, or
                // when B() returns the i_2.a_2.a value. Index takes no part in that test, which is
                // why it is written on every pass below.
                if (keyChanged || remembered === empty) {
                    remembered = v0_2(key, pinnedItemList)
                    restartComposer.t(remembered)
                }
                val item = remembered as v0_2
                item.c = index
                val parentState = item.g
                val localContainer = PinnableContainerKt.a
                val container = restartComposer.U(localContainer) as h1_2?
                // Swap in the current snapshot while the parent container is updated
                val snapshot = androidx.compose.runtime.snapshots.h.a_2.a()
                val observer = snapshot?.e()
                val previousSnapshot = androidx.compose.runtime.snapshots.h.a_2.b(snapshot)
                try {
                    // A different container replaces the stored one. If item.d is above zero, the
                    // old handle e is released and a new one is taken from the container, or set
                    // to null when there is no container.
                    if (container !== parentState.value as h1_2?) {
                        parentState.value = container
                        if (item.d > 0) {
                            val handle = item.e
                            handle?.release()
                            item.e = container?.a()
                        }
                    }
                } finally {
                    // Runs in finally so the snapshot passed to b is handed back to d even if the
                    // update throws.
                    androidx.compose.runtime.snapshots.h.a_2.d(snapshot, previousSnapshot, observer)
                }
                val itemChanged = restartComposer.S(item)
                var effect = restartComposer.B()
                // Same rebuild rule as above, keyed only on item.
                if (itemChanged || effect === empty) {
                    effect = androidx.compose.foundation.m_2(item, 2)
                    restartComposer.t(effect)
                }
                f0_2.b(item, effect as Function1<*, *>, restartComposer)
                // Shifting dirty right by 6 and masking with 0x70 moves the content slot from
                // 2048/1024 down to 32/16, and 8 is then added, so a content slot of 2048 gives
                // 40.
                androidx.compose.runtime.q_2.a(localContainer.a(item), content, restartComposer, ((dirty shr 6) and 0x70) or 8)
            } else {
                restartComposer.J()
            }
            val scope = restartComposer.l()
            // l() may return null, and then nothing is stored. Otherwise d gets a w0_2 built from
            // the original arguments, including the unmodified changed.
            if (scope != null) {
                scope.d = w0_2(key, index, pinnedItemList, content, changed)
            }
        }

        /**
         * The result is in radians from -π to π, measured from the x axis. For example, x 0 and y
         * 1 give π/2, and atan2 of 0 and 0 gives 0.
         */
        @JvmStatic
        fun angle(packed: Long): Float {
            val x = PackedOffsets.x(packed)
            return atan2(PackedOffsets.y(packed), x)
        }

        /**
         * onBack is wrapped in androidx.activity.f0_2 before it is passed along with owner to the
         * dispatcher.
         */
        @JvmStatic
        fun addBackCallback(dispatcher: e0_2, owner: y_2, onBack: Function1<*, *>) {
            dispatcher.a(androidx.activity.f0_2(onBack), owner)
        }

        /**
         * A null message still throws, leaving the exception without a message.
         */
        @JvmStatic
        fun checkArgument(condition: Boolean, message: String?) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Zero passes, and the exception carries no message.
         */
        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws NullPointerException rather than IllegalArgumentException, and message may be
         * null.
         */
        @JvmStatic
        fun ensureNotNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        // Orders by the low flag bit first, then by the packed float value
        @JvmStatic
        fun comparePacked(first: Long, second: Long): Int {
            // A value with bit 0 set sorts before one without it, whatever their floats are.
            val firstFlag = hasFirstFlag(first)
            if (firstFlag != hasFirstFlag(second)) {
                if (firstFlag) {
                    return -1
                }
                return 1
            }
            // The signum of a NaN difference converts to 0 here.
            val sign = Math.signum(unpackFloat(first) - unpackFloat(second)).toInt()
            // Bit 1 matters only when both floats are non-negative and their bit 1 differs. The
            // value with bit 1 set then comes first even against a smaller float: 3.0 with bit 1
            // against 1.0 without it returns -1.
            if (Math.min(unpackFloat(first), unpackFloat(second)) < 0.0f || hasSecondFlag(first) == hasSecondFlag(second)) {
                return sign
            }
            if (hasSecondFlag(first)) {
                return -1
            }
            return 1
        }

        /**
         * Fields a, b, c and d become top, right, bottom and left, each converted from pixels to
         * density-independent units and widened to double.
         */
        @JvmStatic
        fun insetsToMap(insets: com.th3rdwave.safeareacontext.a_2): WritableMap {
            val map = Arguments.createMap()
            map.putDouble("top", PixelUtil.toDIPFromPixel(insets.a).toDouble())
            map.putDouble("right", PixelUtil.toDIPFromPixel(insets.b).toDouble())
            map.putDouble("bottom", PixelUtil.toDIPFromPixel(insets.c).toDouble())
            map.putDouble("left", PixelUtil.toDIPFromPixel(insets.d).toDouble())
            return map
        }

        /**
         * Returns the index of the first newline at or after start, or the length if there is
         * none. For "ab\ncd", start 0 gives 2 and start 3 gives 5, and a start at or past the
         * length returns the length.
         */
        @JvmStatic
        fun lineEnd(text: CharSequence, start: Int): Int {
            val length = text.length
            for (index in start until length) {
                if (text[index] == '\n') {
                    return index
                }
            }
            return text.length
        }

        /**
         * Returns the index just after the nearest newline before start, or 0 if there is none.
         * For "ab\ncd", start 4 checks 'c', then finds the newline and gives 3. Start 3 gives 3 at
         * once, and start 0 gives 0.
         */
        @JvmStatic
        fun lineStart(text: CharSequence, start: Int): Int {
            for (index in start downTo 1) {
                if (text[index - 1] == '\n') {
                    return index
                }
            }
            return 0
        }

        /**
         * The high 32 bits are read as the float's raw bits, and the low word, flag bits included,
         * is dropped. For example, 0x3F800000 in the high word gives 1.0f.
         */
        @JvmStatic
        fun unpackFloat(packed: Long): Float {
            return Float.fromBits((packed shr 32).toInt())
        }

        /**
         * Lazily creates a single instance with index 0, which invoke sends to its else branch.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ComposeHelpers {
            if (instance == null) {
                instance = ComposeHelpers(0)
            }
            return instance!!
        }

        /**
         * Always passes 1 as the Int argument. The cast is unchecked on type parameters, so a
         * lambda of another shape fails only when invoked, while a null composable fails at the
         * cast.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun invokeWithComposer(composer: q0_2, composable: Function2<*, *, *>?) {
            (composable as Function2<i_2, Int, Unit>).invoke(composer, 1)
        }

        @JvmStatic
        fun hasSecondFlag(packed: Long): Boolean {
            return (packed and 2L) != 0L
        }

        @JvmStatic
        fun hasFirstFlag(packed: Long): Boolean {
            return (packed and 1L) != 0L
        }

        /**
         * Rebuilds the pager a_2 when B() holds i_2.a_2.a or invalid is true. Orientation takes no
         * part in invalid, so a new orientation alone keeps the stored object.
         */
        @JvmStatic
        fun rememberForPager(
            state: l0_2,
            orientation: Orientation,
            composer: i_2,
            changed: Int,
        ): androidx.compose.foundation.pager.a_2 {
            // Changed 4 makes invalid true directly. Changed 2 gives 2 xor 6 = 4, which is not
            // above 4, so invalid is false. Changed 0 gives 6, so the result comes from S(state).
            val invalid = (((changed and 0xe) xor 6) > 4 && composer.S(state)) || (changed and 6) == 4
            var remembered = composer.B()
            if (invalid || remembered === i_2.a_2.a) {
                remembered = androidx.compose.foundation.pager.a_2(state, orientation)
                composer.t(remembered)
            }
            return remembered as androidx.compose.foundation.pager.a_2
        }

        @JvmStatic
        fun applyGraphicsLayer(modifier: androidx.compose.ui.h, value: Float): androidx.compose.ui.h {
            // Only an exact zero returns the modifier itself. Any other value, negatives included,
            // goes through i0_2.c.
            if (value == 0.0f) {
                return modifier
            }
            return i0_2.c(modifier, 0.0f, value, null, 524031)
        }

        @JvmStatic
        fun bundleToString(bundle: Bundle): String {
            val keys = bundle.keySet()
            // Keys are joined with the default ", " separator between the fixed prefix and
            // postfix, so an empty bundle gives "Bundle[{}]".
            return kotlin.collections.s_2.B0(keys).joinToString(
                prefix = "Bundle[{",
                postfix = "}]",
                transform = androidx.compose.foundation.text.contextmenu.modifier.c_2(bundle, 7),
            )
        }

        @JvmStatic
        fun valueToString(value: Any?): String {
            // Bundle is tested first. Object arrays get bracketed joining through a transform, and
            // each primitive array type needs its own Arrays.toString overload. Anything else,
            // null included, falls through to toString, which gives "null" for null.
            if (value is Bundle) {
                return bundleToString(value)
            }
            if (value is Array<*>) {
                return value.joinToString(prefix = "[", postfix = "]", transform = androidx.activity.compose.j_2(17))
            }
            if (value is BooleanArray) {
                return Arrays.toString(value)
            }
            if (value is ByteArray) {
                return Arrays.toString(value)
            }
            if (value is CharArray) {
                return Arrays.toString(value)
            }
            if (value is DoubleArray) {
                return Arrays.toString(value)
            }
            if (value is FloatArray) {
                return Arrays.toString(value)
            }
            if (value is IntArray) {
                return Arrays.toString(value)
            }
            if (value is LongArray) {
                return Arrays.toString(value)
            }
            if (value is ShortArray) {
                return Arrays.toString(value)
            }
            return value.toString()
        }
    }

    /**
     * Fixed at construction, and it picks the branch taken in invoke.
     */
    private val index: Int = index

    // Dispatches to the woven method selected by index
    override fun invoke(target: Any?, args: Array<Any?>): Any? {
        // Cases 18 to 21 and 28 call a method on target. The rest call static lambda methods with
        // arguments taken from args, where the receiver is args[0] except in case 14, where it is
        // args[1]. Any index outside 13 to 28 takes the else branch, and wrong argument types
        // throw ClassCastException.
        when (index) {
            13 -> DeviceBigCardAdapter.`cardBinder$lambda$0$1`(
                args[0] as DeviceBigCardAdapter, args[1] as DeviceItem, args[2] as View)
            14 -> PB610WallpaperAdapter.`bind$lambda$2`(
                args[0] as PB610WallpaperItem, args[1] as PB610WallpaperAdapter, args[2] as View)
            15 -> BaseCommonActivity.`onCreate$lambda$2`(
                args[0] as BaseCommonActivity, args[1] as View)
            16 -> PortControlDialog.`onViewCreated$lambda$0`(
                args[0] as PortControlDialog, args[1] as View)
            17 -> ValueInputDialog.`onViewCreated$lambda$0`(
                args[0] as ValueInputDialog, args[1] as View)
            18 -> (target as SplashActivity).`onCreate`(args[0] as Bundle?)
            19 -> (target as PB610DetailActivity).`onCreate`(args[0] as Bundle?)
            20 -> (target as PB610ScreenSettingsActivity)
                .`onActivityResult`(ValueCasts.toInt(args[0]),
                    ValueCasts.toInt(args[1]), args[2] as Intent?)
            21 -> (target as BleDeviceSetupActivity).`onStop`()
            22 -> ScanDeviceActivity.`applyScanEmptyState$lambda$0`(
                args[0] as ScanDeviceActivity, args[1] as View)
            23 -> BottomCommonDialog.`onCreate$lambda$2`(
                args[0] as BottomCommonDialog, args[1] as View)
            24 -> SingleChoiceDialog.`initView$lambda$2`(
                args[0] as SingleChoiceDialog, args[1] as View)
            25 -> VerticalButtonCommonDialog.`initView$lambda$1`(
                args[0] as VerticalButtonCommonDialog, args[1] as View)
            26 -> FindTargetDevFragment.`showNoLocationPermissionView$lambda$0`(
                args[0] as FindTargetDevFragment, args[1] as View)
            27 -> DevicesFragment.`initView$lambda$4`(
                args[0] as DevicesFragment, args[1] as View)
            28 -> (target as ChangePasswordActivity).`onDestroy`()
            else -> InformationProtectionActivity.`initObserver$lambda$3`(
                args[0] as InformationProtectionActivity, args[1] as View)
        }
        // Any result of the called method is dropped, so callers always get null.
        return null
    }

}
