/*
 * Implements many interfaces in one class whose only state is kind, fixed at construction and read
 * only by construct. The main logic is b, which takes a previous pair of anchors, moves one end
 * and recomputes the direction flag. The other overrides return constants or forward to other
 * code. The companion holds stateless helpers for rounding, hash steps, enum constants, casts and
 * string building. Two of them build a KotlinNothingValueException after calling j_2.b or
 * Errors.fail.
 */
package android.support.v4.media

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Shader
import android.view.WindowManager
import android.window.OnBackInvokedDispatcher

import androidx.compose.foundation.text.selection.CrossStatus
import androidx.compose.foundation.text.selection.m0_2
import androidx.compose.foundation.text.selection.t_2
import androidx.compose.foundation.text.selection.u_2
import androidx.compose.foundation.text.selection.v_2
import androidx.compose.foundation.text.selection.y_2
import androidx.compose.runtime.b2_2
import androidx.compose.runtime.d0_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.o2_2
import androidx.compose.ui.graphics.colorspace.i_2
import androidx.compose.ui.graphics.z_2
import androidx.compose.ui.text.g0_2

import com.facebook.react.bridge.NativeMap
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.UIConstantsProviderBinding
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.dratanex.uikit.widget.UStateInputView

import errors.Errors

import kotlin.KotlinNothingValueException

import model.Entry

/** Shared implementation of several interfaces; [kind] selects what [construct] builds. */
class e_2(@JvmField val kind: Int) :
        v_2, androidx.compose.runtime.e_2, i_2, o2_2, g0_2, UIConstantsProviderBinding.DefaultEventTypesProvider, ObjectConstructor<Any> {
    override fun a(first: Entry, second: Entry): Boolean {
        // The argument order is crossed: the test runs on second, with first's value as its input.
        return second.matches(first.value())
    }

    override fun b(input: m0_2): u_2 {
        val measures: t_2 = input.c
        val previous: u_2? = input.b
        // With no previous result there is nothing to adjust, so the work goes to y_2.a, as in
        // c_2.
        if (previous == null) {
            return y_2.a(input, v_2.a_2.b.a)
        }
        var end: u_2.a_2 = previous.b
        var start: u_2.a_2 = previous.a
        val adjusted: u_2.a_2
        val newEnd: u_2.a_2
        // When input.a is true the start moves: the moved anchor becomes start, the old end is
        // kept as newEnd, and end is set to the old start so the check below compares the moved
        // anchor with its own earlier value. Otherwise end moves and keeps its old value for that
        // check.
        if (input.a) {
            adjusted = y_2.b(input, measures, start)
            newEnd = end
            end = start
            start = adjusted
        } else {
            adjusted = y_2.b(input, measures, end)
            newEnd = adjusted
        }
        // Nothing moved: keep the previous selection
        if (adjusted == end) {
            return previous
        }
        // && binds tighter than ||, so the flag is true for CROSSED, or for COLLAPSED when start.b
        // exceeds newEnd.b; COLLAPSED with start.b 8 and newEnd.b 5 gives true.
        val reverseDirection: Boolean = input.a() == CrossStatus.CROSSED || input.a() == CrossStatus.COLLAPSED && start.b > newEnd.b
        return y_2.e(u_2(start, newEnd, reverseDirection), input)
    }

    override fun c(): Boolean {
        return false
    }

    override fun cancel() {
    }

    override fun construct(): Any {
        // Only kind 25 selects ConstructorConstructor.p; every other value, including 0 and
        // negatives, falls back to r.
        return when (kind) {
            25 -> ConstructorConstructor.p()
            else -> ConstructorConstructor.r()
        }
    }

    override fun d(value: Double): Double {
        return androidx.compose.ui.graphics.colorspace.e_2.c(androidx.compose.ui.graphics.colorspace.e_2.d, value)
    }

    override fun getDefaultEventTypes(): NativeMap {
        return ReactInstance.b()
    }

    companion object {
        @JvmStatic
        fun e(a: Float, b: Float, scale: Float): Int {
            // Math.round on a Float rounds half up: a 1, b 0.5, scale 3 gives 4.5 and then 5.
            return Math.round((a + b) * scale)
        }

        @JvmStatic
        fun f(seed: Int, prime: Int, flag: Boolean): Int {
            // Boolean.hashCode is 1231 for true and 1237 for false, so seed 0, prime 31 and true
            // give 1231 × 31 = 38161.
            return (flag.hashCode() + seed) * prime
        }

        @JvmStatic
        fun g(): Bitmap.Config {
            return Bitmap.Config.HARDWARE
        }

        @JvmStatic
        fun h(): BlendMode {
            return BlendMode.HARD_LIGHT
        }

        @JvmStatic
        fun i(): Shader.TileMode {
            return Shader.TileMode.DECAL
        }

        @JvmStatic
        fun j(value: Any?): OnBackInvokedDispatcher? {
            return value as OnBackInvokedDispatcher?
        }

        @JvmStatic
        fun k(color: Long, source: d0_2): b2_2 {
            return source.a(z_2(color))
        }

        @JvmStatic
        fun l(message: String?): Result<Any?> {
            // A null message still builds the failure; the Exception then carries no message.
            return Result.failure(Exception(message))
        }

        @JvmStatic
        fun m(view: UStateInputView): String {
            // String.valueOf turns the text into a String before trim strips leading and trailing
            // whitespace.
            return java.lang.String.valueOf(view.getText()).trim()
        }

        @JvmStatic
        fun n(a: String, b: String?, c: String?): String {
            return a + b + c
        }

        @JvmStatic
        fun o(b: StringBuilder, a: String?, c: Char): String {
            // Mutates b and returns all of its text, not only the two parts appended here.
            b.append(a)
            b.append(c)
            return b.toString()
        }

        @JvmStatic
        fun p(a: String, b: String?, c: String?): StringBuilder {
            val sb: StringBuilder = StringBuilder()
            sb.append(a)
            sb.append(b)
            sb.append(c)
            return sb
        }

        @JvmStatic
        fun q(message: String): KotlinNothingValueException {
            j_2.b(message)
            // The exception is returned, not thrown, so the caller must throw it; this line is
            // reached only if j_2.b returns.
            return KotlinNothingValueException()
        }

        @JvmStatic
        fun r(attrs: WindowManager.LayoutParams, mode: Int) {
            // Sets the field on the given params object only; it has no effect until those params
            // are applied to a window.
            attrs.layoutInDisplayCutoutMode = mode
        }

        @JvmStatic
        fun s(): BlendMode {
            return BlendMode.COLOR
        }

        @JvmStatic
        fun t(message: String): KotlinNothingValueException {
            Errors.fail(message)
            // Same pattern as q: Errors.fail runs first, and the exception is only returned.
            return KotlinNothingValueException()
        }

        @JvmStatic
        fun u(): BlendMode {
            return BlendMode.SCREEN
        }
    }
}
