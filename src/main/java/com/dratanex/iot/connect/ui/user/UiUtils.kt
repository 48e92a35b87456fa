package com.dratanex.iot.connect.ui.user

import android.text.TextPaint
import android.view.View
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.dratanex.commonui.dialog.TipTitleDialog2
import com.dratanex.commonui.view.BatteryBarView
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.BatteryHealthUi
import com.dratanex.permission.ui.internal.PermissionRationaleDialog
import dh.FunctionAdapter
import e1.ExceptionUtils
import kf.PolicyStoreConfig
import kf.StorageFactoryHolder
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed
import app.storage.KeyValueStore
import app.storage.StorageFactory
import app.range.RangeUtils
import app.unit.IntRect
import pf.UActionSheetBinding
import r0.Rect
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections

/**
 * Dispatches on methodId to one woven method body, using target and args. Ids 0, 1 and 7 are
 * matched explicitly; every other id runs the PermissionRationaleDialog body, which casts
 * args[0..2].
 */
open class UiUtils(val methodId: Int) : AopMethodInvoker {

    override fun invoke(target: Any?, args: Array<Any?>): Any? {
        when (methodId) {
            0 -> (target as PersonalCenterActivityNew).`onDestroy`()
            1 -> (target as RegisterActivity).`onResume`()
            7 -> TipTitleDialog2.`onCreateView$lambda$1`(
                args[0] as TipTitleDialog2,
                args[1] as View
            )
            else -> PermissionRationaleDialog.`onViewCreated$lambda$2`(
                args[0] as UActionSheetBinding,
                args[1] as PermissionRationaleDialog,
                args[2] as View
            )
        }
        // Always null; none of the dispatched bodies passes a value back.
        return null
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun createListSaver(save: Function2<*, *, *>, restore: Function1<*, *>): androidx.compose.material.ripple.j_2 {
            val saveAdapter = FunctionAdapter(2, save)
            return androidx.compose.material.ripple.j_2(saveAdapter, restore as (Any) -> Any?)
        }

        @JvmStatic
        fun getDimensionPixelSize2(view: com.dratanex.commonui.view.BatteryBarView, resId: Int): Int = view.getContext().getResources().getDimensionPixelSize(resId)

        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float) = when {
            value < min -> min
            value > max -> max
            else -> value
        }

        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int) = when {
            value < min -> min
            value > max -> max
            else -> value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream): Long {
            var total = 0L
            // This uses an 8 KiB buffer. Only a negative read ends the loop, so a read of 0 bytes
            // just loops again.
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                output.write(buffer, 0, n)
                total += n.toLong()
            }
            // The total is kept as a Long, so streams larger than 2 GiB do not overflow the count.
            return total
        }

        @JvmStatic
        fun InputStream.readBytes(): ByteArray {
            // available() is only a size hint. The buffer starts at 8 KiB or more and grows as
            // needed, and the stream is not closed here.
            val buffer = ByteArrayOutputStream(maxOf(8 * 1024, this.available()))
            copyStream(this, buffer)
            return buffer.toByteArray()
        }

        @JvmStatic
        fun Rect.toRoundedIntRect() =
            IntRect(
                left = Math.round(this.left),
                top = Math.round(this.top),
                right = Math.round(this.right),
                bottom = Math.round(this.bottom),
            )

        @JvmStatic
        fun TextPaint.setAlphaFraction(alpha: Float) {
            // A NaN leaves alpha unchanged. Any other fraction is clamped to 0..1 and scaled, so
            // 0.5 gives 127.5, which rounds to 128.
            if (alpha.isNaN()) return

            val clampedAlpha = when {
                alpha < 0f -> 0f
                alpha > 1f -> 1f
                else -> alpha
            }
            this.alpha = (clampedAlpha * 255).roundToInt()
        }

        @JvmStatic
        fun singletonSet(element: Any?): Set<Any?> = Collections.singleton(element)

        @JvmStatic
        fun systemPropLong(name: String, default: Long, min: Long, max: Long): Long {
            // A missing property and a SecurityException both return default. A present value that
            // is not a number, or that lies outside min..max, throws IllegalStateException.
            val value = try {
                System.getProperty(name)
            } catch (e: SecurityException) {
                null
            } ?: return default

            val parsed = value.toLongOrNull() ?: error("System property '$name' has unrecognized value '$value'")
            if (parsed !in min..max) {
                error("System property '$name' should be in range $min..$max, but is '$parsed'")
            }
            return parsed
        }

        // Bit 8 of flags selects Int.MAX_VALUE as the upper bound
        @JvmStatic
        fun systemPropInt(default: Int, flags: Int, name: String): Int =
            systemPropLong(name, default.toLong(), 1, if ((flags and 8) != 0) Int.MAX_VALUE.toLong() else 2097150L).toInt()

        @JvmStatic
        fun throwUnchecked(e: Throwable) {
            // Errors and RuntimeExceptions are rethrown as they are; checked exceptions are
            // wrapped, so callers need not declare them.
            when (e) {
                is Error -> throw e
                is RuntimeException -> throw e
                else -> throw RuntimeException(e)
            }
        }

        @JvmStatic
        fun formatWatts(power: Int?, powerDec: Int?): String {
            if (power == null) return "--"
            // Examples: (12, 5) → "12.05W", (12, 50) → "12.5W", and (12, 0), (12, null) or a
            // negative powerDec → "12W".
            val decimal = powerDec?.takeIf { it > 0 }?.toString()?.padStart(2, '0')?.trimEnd('0')
            return if (decimal == null) "${power}W" else "${power}.${decimal}W"
        }

        @JvmStatic
        fun batteryHealthOf(level: Int): BatteryHealthUi {
            // The level is clamped to 0..100 first. Then 80 and above is healthy, 60–79 is
            // sub-healthy and anything below 60 is unhealthy.
            val percent = RangeUtils.coerceIn(level, 0, 100)
            if (percent >= 80) {
                return BatteryHealthUi(
                    percent, R.string.str110000000000198, "$percent%",
                    R.string.str110000000000199, R.color.pb610_battery_health_healthy
                )
            }
            if (percent >= 60) {
                return BatteryHealthUi(
                    percent, R.string.str110000000000200, "$percent%",
                    R.string.str110000000000201, R.color.pb610_battery_health_sub_healthy
                )
            }
            return BatteryHealthUi(
                percent, R.string.str110000000000202, "$percent%",
                R.string.str110000000000203, R.color.pb610_battery_health_unhealthy
            )
        }

        @JvmStatic
        fun handleCoroutineException(exception: Throwable, context: CoroutineContext) {
            // Each element is tried in order. ExceptionSuccessfullyProcessed from any of them ends
            // all further reporting.
            for (handler in kotlinx.coroutines.internal.e_2.a) {
                try {
                    handler.T(exception, context)
                } catch (processed: ExceptionSuccessfullyProcessed) {
                    return
                } catch (t: Throwable) {
                    // If a handler throws the same exception, that exception is reported directly.
                    // If it throws something else, a wrapper is reported with the original
                    // attached as suppressed. The loop then continues.
                    val reported = if (exception === t) {
                        exception
                    } else {
                        RuntimeException("Exception while trying to handle coroutine exception", t).also {
                            ExceptionUtils.addSuppressed(it, exception)
                        }
                    }
                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
                }
            }
            try {
                // The context is attached as a suppressed diagnostic, and any failure while doing
                // so is ignored so that the final report still happens.
                ExceptionUtils.addSuppressed(exception, DiagnosticCoroutineContextException(context))
            } catch (ignored: Throwable) {}
            val thread = Thread.currentThread()
            // The current thread's uncaught handler receives the exception unless a handler
            // signalled it was processed.
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
        }

        @JvmStatic
        fun appendTypeDescriptor(builder: StringBuilder, clazz: Class<*>) {
            var current: Class<*> = clazz
            while (current.isArray) {
                builder.append("[")
                current = current.componentType
            }
            when {
                current == Void.TYPE -> builder.append("V")
                current == Int::class.javaPrimitiveType -> builder.append("I")
                current == Long::class.javaPrimitiveType -> builder.append("J")
                current == Short::class.javaPrimitiveType -> builder.append("S")
                current == Byte::class.javaPrimitiveType -> builder.append("B")
                current == Boolean::class.javaPrimitiveType -> builder.append("Z")
                current == Char::class.javaPrimitiveType -> builder.append("C")
                current == Float::class.javaPrimitiveType -> builder.append("F")
                current == Double::class.javaPrimitiveType -> builder.append("D")
                else -> {
                    builder.append("L")
                    builder.append(current.name.replace('.', '/'))
                    builder.append(";")
                }
            }
        }

        @JvmStatic
        fun resolveLogger(config: PolicyStoreConfig<*>): KeyValueStore =
            (StorageFactoryHolder.factory.value as StorageFactory).createStorage(config)

        // Both values pack x in the high 32 bits and y in the low 32 bits
        @JvmStatic
        fun toIntRect(packedValue: Long, size: Long): IntRect {
            // Example: packedValue 0x0000000A_00000014 and size 0x00000005_00000006 give
            // IntRect(10, 20, 15, 26). The offset plus the size gives right and bottom.
            val left = (packedValue shr 32).toInt()
            val top = (packedValue and 0xffffffffL).toInt()
            return IntRect(
                left,
                top,
                (size shr 32).toInt() + left,
                (size and 0xffffffffL).toInt() + top
            )
        }

        // Both values pack float bits: x in the high 32 bits, y in the low 32 bits
        @JvmStatic
        fun toRect(packedValue: Long, size: Long): Rect {
            // Each half holds raw Float bits decoded with Float.fromBits rather than converted
            // numerically, so 0x3F800000 means 1.0f.
            val left = Float.fromBits((packedValue shr 32).toInt())
            val top = Float.fromBits((packedValue and 0xffffffffL).toInt())
            val right = Float.fromBits((size shr 32).toInt()) + left
            val bottom = Float.fromBits((size and 0xffffffffL).toInt()) + top
            return Rect(left, top, right, bottom)
        }
    }
}
