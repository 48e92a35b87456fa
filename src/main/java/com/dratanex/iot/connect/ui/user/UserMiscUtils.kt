/*
 * Dispatches intercepted calls, chosen by kind, to lifecycle methods and click lambdas of the user
 * screens and shared widgets. Its a method returns a ForwardingFlow built from
 * SharingCommand.START and 1. The companion holds separate static helpers: a least-squares
 * polynomial fit by Gram-Schmidt QR built on dotProduct, float bit packing, a pointer
 * velocity-tracker update, and JSON error builders that share truncateAroundOffset to shorten the
 * quoted text. Apart from the volatile bridgeProvider field, the helpers keep no state.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.ui.input.pointer.util.VelocityTracker1D
import com.dratanex.commonui.dialog.CommonNewDialog
import com.dratanex.rnmodule.bridge.DratanexAppBridgeProvider
import com.dratanex.storage.internal.ForwardingFlow
import com.dratanex.uikit.widget.UTermsView
import json.types.GsonProvider
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.d_2
import kotlinx.coroutines.flow.r1_2
import kotlinx.coroutines.flow.s1_2
import kotlinx.serialization.json.internal.JsonDecodingException
import kotlinx.serialization.json.internal.JsonEncodingException
import kotlinx.serialization.json.internal.r_2

class UserMiscUtils(val kind: Int) : com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker, r1_2 {
    /**
     * Uses neither scope nor kind: every call returns a new ForwardingFlow.
     */
    override fun a(scope: s1_2): d_2 {
        val command = SharingCommand.START
        return ForwardingFlow(command, 1)
    }

    /**
     * Kinds 0 and 2 call a lifecycle method on target. Kinds 1 and 4 and every unlisted kind,
     * including 3 and 7, call a static lambda with args[0] as owner and args[1] as the View, so
     * args needs two entries there. The result is always null.
     */
    override fun invoke(target: Any?, args: Array<Any>): Any? {
        when (kind) {
            0 -> (target as LoginActivity).`onResume`()
            1 -> PersonalCenterActivityNew.`initListener$lambda$1`(
                args[0] as PersonalCenterActivityNew,
                args[1] as View
            )
            2 -> (target as UserWebViewActivity).`onDestroy`()
            4 -> CommonNewDialog.`initView$lambda$1`(
                args[0] as CommonNewDialog,
                args[1] as View
            )
            else -> UTermsView.`_init_$lambda$0`(
                args[0] as UTermsView,
                args[1] as View
            )
        }
        return null
    }

    /**
     * Only kind 7 gives the text SharingStarted.Eagerly. Every other kind uses the default Object
     * string.
     */
    override fun toString(): String {
        return when (kind) {
            7 -> "SharingStarted.Eagerly"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Volatile, so a write on one thread is seen by reads on others. It is exposed as a plain
         * static field to Java.
         */
        @JvmField
        @Volatile
        var bridgeProvider: DratanexAppBridgeProvider? = null

        @JvmStatic
        fun getDrawable(context: Context, drawableResId: Int): Drawable? {
            return androidx.appcompat.widget.n0_2.b().c(context, drawableResId)
        }

        @JvmStatic
        fun fitPolynomial(x: FloatArray, y: FloatArray, resultDegree: Int, coefficients: FloatArray) {
            if (resultDegree == 0) a1.a_2.a("At least one point must be provided")
            // For example, 5 points give polyDegree 2 (a quadratic), 2 points give 1 (a line), and
            // 1 point gives 0 (a constant).
            val polyDegree = if (2 >= resultDegree) resultDegree - 1 else 2
            // Row j holds x raised to the power j for each point: row 0 is all ones, row 1 is x
            // and row 2 is x squared.
            val xMatrix = Array(polyDegree + 1) { FloatArray(resultDegree) }
            for (index in 0 until resultDegree) {
                xMatrix[0][index] = 1f
                for (jndex in 1..polyDegree) {
                    xMatrix[jndex][index] = xMatrix[jndex - 1][index] * x[index]
                }
            }

            val qMatrix = Array(polyDegree + 1) { FloatArray(resultDegree) }
            val rMatrix = Array(polyDegree + 1) { FloatArray(polyDegree + 1) }

            // Gram-Schmidt orthonormalisation of the rows
            for (index in 0..polyDegree) {
                // Each q row starts as its power row, and its projections on the earlier
                // orthonormal rows are subtracted.
                System.arraycopy(xMatrix[index], 0, qMatrix[index], 0, resultDegree)
                for (jndex in 0 until index) {
                    val dot = dotProduct(qMatrix[index], qMatrix[jndex])
                    for (kndex in 0 until resultDegree) {
                        qMatrix[index][kndex] -= qMatrix[jndex][kndex] * dot
                    }
                }
                var norm = dotProduct(qMatrix[index], qMatrix[index])
                norm = kotlin.math.sqrt(norm.toDouble()).toFloat()

                // A row that depends on earlier ones, such as when two points share one x, has a
                // norm near zero. The clamp avoids dividing by zero, though the matching diagonal
                // of R stays tiny.
                if (norm < 1e-6f) norm = 1e-6f
                val inverseNorm = 1f / norm

                for (kndex in 0 until resultDegree) {
                    qMatrix[index][kndex] *= inverseNorm
                }

                // R is upper triangular: for each k at or above the diagonal, R[i][k] is q row i
                // dotted with power row k.
                for (kndex in rMatrix[index].indices) {
                    if (kndex < index) {
                        rMatrix[index][kndex] = 0f
                    } else {
                        rMatrix[index][kndex] = dotProduct(qMatrix[index], xMatrix[kndex])
                    }
                }

            }

            var index = polyDegree

            // back substitution
            while (index >= 0) {
                // Solves R times c equals Q times y from the highest term down, because row i
                // needs every coefficient above i first. With polyDegree 1, c1 = (q1·y)/R11, then
                // c0 = (q0·y − R01·c1)/R00.
                var dot = dotProduct(qMatrix[index], y)
                for (jndex in polyDegree downTo index + 1) {
                    dot -= rMatrix[index][jndex] * coefficients[jndex]
                }
                coefficients[index] = dot / rMatrix[index][index]
                --index
            }

        }

        // Places the raw bits of the value in both halves of the result.
        @JvmStatic
        fun packFloats(value: Float): Long {
            // For example, 1f has raw bits 0x3F800000 and packs to 0x3F8000003F800000.
            val v1 = java.lang.Float.floatToRawIntBits(value).toLong()
            val v2 = java.lang.Float.floatToRawIntBits(value).toLong()
            // The mask is needed because a negative float such as -1f gives a negative Int, which
            // toLong sign-extends. Unmasked, those extra one bits would overwrite the upper half.
            return v1 shl 32 or (v2 and 0xFFFFFFFFL)
        }

        @JvmStatic
        fun dotProduct(a: FloatArray, b: FloatArray): Float {
            // Iterates over the length of a, so b must be at least as long or the indexing throws.
            var sum = 0f
            for (i in a.indices) {
                sum += a[i] * b[i]
            }
            return sum
        }

        @JvmStatic
        fun createDensity(context: Context): n1.e_2 {
            val fontScale = context.getResources().getConfiguration().fontScale
            // When the first lookup returns null, the second converter is built from the same font
            // scale.
            val converter: o1.a_2 = o1.b_2.a(fontScale) ?: n1.m_2(fontScale)
            return n1.e_2(context.getResources().getDisplayMetrics().density, fontScale, converter)
        }

        @JvmStatic
        fun hasLinkAnnotations(text: androidx.compose.ui.text.b_2): Boolean {
            // Returns true at the first entry of text.a whose a is a g_2 and for which d_2.b holds
            // on 0, the length of text.b and the entry's b and c. A null or empty list gives
            // false.
            val length = text.b.length
            text.a?.let { list ->
                list.forEach { item ->
                    val range = item as androidx.compose.ui.text.b_2.c_2
                    if (range.a is androidx.compose.ui.text.g_2 &&
                        androidx.compose.ui.text.d_2.b(0, length, range.b, range.c)
                    ) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun truncateAroundOffset(text: CharSequence, lastHandledOffset: Int): CharSequence {
            // Text under 200 characters is returned whole.
            if (text.length < 200) return text

            val firstHandledOffset: Int = lastHandledOffset - 30
            val lastHandledOffset1: Int = lastHandledOffset + 30
            val messagePrefix = if (lastHandledOffset1 >= text.length) "" else "....."
            val messagePrefix2 = if (firstHandledOffset <= 0) "" else "....."
            // With an offset, keeps 30 characters on each side, clamped to the text, and adds
            // "....." at each end that was cut. Length 500 and offset 100 give "....." plus
            // characters 70 to 129 plus ".....". With offset -1, only the last 60 characters are
            // kept, prefixed with ".....".
            return if (lastHandledOffset != -1) android.support.v4.media.d_2.n(messagePrefix2).append(
                text.subSequence(
                    (if (firstHandledOffset < 0) 0 else firstHandledOffset),
                    (if (lastHandledOffset1 < text.length) lastHandledOffset1 else (text.length))
                )
                    .toString()
            )
                .append(messagePrefix)
                .toString() else (if (text.length - 60 > 0) "....." + text.subSequence(
                text.length - 60,
                text.length
            ).toString() else text)

        }

        @JvmStatic
        fun throwNonFiniteNumber(lexer: r_2, number: Number) {
            r_2.m(
                lexer,
                "Unexpected special floating-point value " + number + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification",
                0,
                2
            )
        }

        @JvmStatic
        fun updateVelocityTracker(
            pressDurationMillis: androidx.compose.foundation.lazy.staggeredgrid.k_2,
            sendEvent: androidx.compose.ui.input.pointer.q_2,
            minAnimationMillis: Long
        ) {
            // The two trackers are read from the same object, so a reset clears both axes
            // together.
            val _tracker = pressDurationMillis.b as androidx.compose.ui.input.pointer.util.a_2
            val yTracker: VelocityTracker1D = _tracker.b
            val xTracker: VelocityTracker1D = _tracker.a
            // When k_2.b holds for the event, both trackers' d arrays go through e1.q_2.L, their e
            // counts drop to 0, and the stored time resets.
            if (androidx.compose.ui.input.pointer.k_2.b(sendEvent)) {
                e1.q_2.L(null, xTracker.d)
                xTracker.e = 0
                e1.q_2.L(null, yTracker.d)
                yTracker.e = 0
                _tracker.c = 0L
            }
            val timeMillis: Long = sendEvent.b
            // When k_2.d does not hold, each historical entry is added before the event's own
            // sample. Every position is first passed through r0.b_2.h with minAnimationMillis.
            if (!androidx.compose.ui.input.pointer.k_2.d(sendEvent)) {
                val some_list: List<androidx.compose.ui.input.pointer.d_2> = sendEvent.m ?: emptyList()
                for (element in some_list) {
                    _tracker.a(element.a, r0.b_2.h(element.e, minAnimationMillis))
                }
                _tracker.a(timeMillis, r0.b_2.h(sendEvent.n, minAnimationMillis))
            }
            if (androidx.compose.ui.input.pointer.k_2.d(sendEvent)) {
                // A gap of over 40 ms since the last call resets the trackers. For example, a last
                // time of 1000 resets at 1050 but not at 1030.
                if (timeMillis - _tracker.c > 40L) {
                    e1.q_2.L(null, xTracker.d)
                    xTracker.e = 0
                    e1.q_2.L(null, yTracker.d)
                    yTracker.e = 0
                    _tracker.c = 0L
                }
            }
            // Stored on every call, so the next 40 ms gap is measured from this event.
            _tracker.c = timeMillis
        }

        @JvmStatic
        fun randomRangeEmptyMessage(
            pressDurationMillis: Number,
            minAnimationMillis: Number
        ) = "Random range is empty: [" + pressDurationMillis + ", " + minAnimationMillis + ")."

        @JvmStatic
        fun throwTrailingCommaForObject(lexer: r_2) {
            throwTrailingComma(lexer, "object")
        }

        @JvmStatic
        fun throwTrailingComma(lexer: r_2, pressDurationMillis: String) {
            // The error is reported at lexer.a − 1. For example, "object" gives "Trailing comma
            // before the end of JSON object".
            val pos: Int = lexer.a - 1
            var message: String = "Trailing comma before the end of JSON " + pressDurationMillis
            lexer.l(pos, message, "Trailing commas are non-complaint JSON and not allowed by default. Use 'allowTrailingComma = true' in 'Json {}' builder to support them.")
        }

        @JvmStatic
        fun toJsonString(map: Any): String {
            // Gson serialises any object passed in, not only maps.
            return GsonProvider.gson.toJson(
                map
            )
        }

        @JvmStatic
        fun createEncodingException(output: String, expected: Number): JsonEncodingException {
            var message: String = "Unexpected special floating-point value " + expected + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'"
            // Output of 200 characters or more is cut to its last 60 characters, after ".....".
            var hint: String = "\n" + "Current output: " + truncateAroundOffset(output, -1)
            var jee: JsonEncodingException = JsonEncodingException(message + hint)
            return jee
        }

        @JvmStatic
        fun createDecodingException(msg: String, input: CharSequence, offset: Int): JsonDecodingException {
            var message: String = msg + "\n" + "JSON input: " + "" + truncateAroundOffset(input, offset)
            // A negative offset leaves out the prefix, and the quoted input is then cut from its
            // tail. Offset 12 gives "Unexpected JSON token at offset 12: " before the message.
            if (offset >= 0) {
                message = "Unexpected JSON token at offset " + offset + ": " + message
            }
            var jde: JsonDecodingException = JsonDecodingException(message)
            return jde
        }
    }
}
