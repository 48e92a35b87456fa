/*
 * Gathers unrelated, stateless implementations in one class. b builds a u_2 from two lookups on
 * the input's measures, and construct is a Gson ObjectConstructor that hands off to
 * ConstructorConstructor. d is a sign-preserving transfer curve, and the ActivityResultCallback
 * ignores its result. The companion holds one-line static helpers for hash steps, casts, enum
 * constants and string or parcel writes; none keeps state, so they can be called in any order.
 */
package android.support.v4.media

import android.graphics.BlendMode
import android.graphics.ColorSpace
import android.graphics.Insets
import android.os.Parcel
import android.view.autofill.AutofillManager
import android.view.contentcapture.ContentCaptureSession

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.compose.foundation.text.selection.CrossStatus
import androidx.compose.foundation.text.selection.m0_2
import androidx.compose.foundation.text.selection.t_2
import androidx.compose.foundation.text.selection.u_2
import androidx.compose.foundation.text.selection.v_2
import androidx.compose.ui.graphics.colorspace.i_2

import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor

import java.nio.file.Path
import java.nio.file.StandardCopyOption

class a_2 : v_2, i_2, ObjectConstructor<Any>, com.horcrux.svg.c_2, ActivityResultCallback<ActivityResult> {
    /**
     * Both anchors come from the same lookup on measures, fed its a and b fields in turn; the
     * third argument is true only when input.a() reports CrossStatus.CROSSED.
     */
    override fun b(input: m0_2): u_2 {
        val measures: t_2 = input.c
        val startAnchor = measures.a(measures.a)
        val endAnchor = measures.a(measures.b)
        return u_2(startAnchor, endAnchor, input.a() == CrossStatus.CROSSED)
    }

    override fun construct(): Any {
        return ConstructorConstructor.a()
    }

    override fun d(value: Double): Double {
        // sRGB decoding curve applied to the magnitude; the sign of the input is kept
        val magnitude: Double
        // Taking the magnitude first keeps both branches on non-negative input, since Math.pow of
        // a negative base with exponent 2.4 would give NaN.
        if (value < 0.0) {
            magnitude = -value
        } else {
            magnitude = value
        }
        // Example: -0.02 has magnitude below 0.04045, so the linear branch gives 0.02 × 0.0773993…
        // ≈ 0.001548, and copySign restores the sign to -0.001548.
        return Math.copySign(
            if (magnitude >= 0.04045) Math.pow(0.9478672985781991 * magnitude + 0.05213270142180095, 2.4)
            else magnitude * 0.07739938080495357,
            value
        )
    }

    override fun onActivityResult(result: ActivityResult) {
        // The result is not used.
    }

    companion object {
        /**
         * One hash-combining step: add the value's hash to acc, then multiply by prime, with Int
         * overflow wrapping silently; acc 0, prime 31, value 0f gives 0.
         */
        @JvmStatic
        fun a(value: Float, acc: Int, prime: Int): Int {
            return (value.hashCode() + acc) * prime
        }

        @JvmStatic
        fun c(insets: Insets): Int {
            return insets.left
        }

        @JvmStatic
        fun e(list: List<*>, acc: Int, prime: Int): Int {
            return (list.hashCode() + acc) * prime
        }

        @JvmStatic
        fun f(map: Map<*, *>, acc: Int, prime: Int): Int {
            return (map.hashCode() + acc) * prime
        }

        @JvmStatic
        fun g(): BlendMode {
            return BlendMode.EXCLUSION
        }

        @JvmStatic
        fun h(value: Any?): ColorSpace? {
            return value as ColorSpace?
        }

        @JvmStatic
        fun i(value: Any?): ContentCaptureSession? {
            return value as ContentCaptureSession?
        }

        @JvmStatic
        fun j(): Class<*> {
            return AutofillManager::class.java
        }

        @JvmStatic
        fun k(suffix: Int, base: String): String {
            return base + suffix
        }

        @JvmStatic
        fun l(b: StringBuilder, flag: Boolean, c: Char): String {
            b.append(flag)
            b.append(c)
            return b.toString()
        }

        @JvmStatic
        fun m(value: Any?): Path? {
            return value as Path?
        }

        @JvmStatic
        fun n(): StandardCopyOption {
            return StandardCopyOption.REPLACE_EXISTING
        }

        @JvmStatic
        fun o(stream: Parcel, first: Int, second: Int?) {
            stream.writeInt(first)
            stream.writeInt(second!!)
        }

        @JvmStatic
        fun p(): BlendMode {
            return BlendMode.SRC_OVER
        }

        @JvmStatic
        fun q(): BlendMode {
            return BlendMode.LIGHTEN
        }
    }
}
