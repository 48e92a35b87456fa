/*
 * Bundles stateless implementations that pass their work on: b and d forward to y_2 and e_2,
 * construct to ConstructorConstructor, and the exception handler to the worklets queue base. The
 * ActivityResult callback ignores its result. The companion holds one-line helpers, mostly string
 * concatenation and StringBuilder appends, plus Configuration and Insets accessors and a write
 * into an OpenSSLProvider. The builder helpers mutate the builder they receive, so the caller's
 * builder keeps the appended text afterwards.
 */
package android.support.v4.media

import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.Insets

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.compose.foundation.text.selection.m0_2
import androidx.compose.foundation.text.selection.u_2
import androidx.compose.foundation.text.selection.v_2
import androidx.compose.foundation.text.selection.y_2
import androidx.compose.ui.graphics.colorspace.i_2
import androidx.compose.ui.platform.r1_2

import app.unit.FloatValueHolder

import com.alibaba.fastjson.parser.JSONScanner
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.swmansion.worklets.WorkletsMessageQueueThreadBase

import org.conscrypt.OpenSSLProvider

class c_2 : v_2, i_2, ObjectConstructor<Any>, QueueThreadExceptionHandler, ActivityResultCallback<ActivityResult> {
    override fun b(input: m0_2): u_2 {
        return y_2.a(input, v_2.a_2.b.a)
    }

    override fun construct(): Any {
        return ConstructorConstructor.b()
    }

    override fun d(value: Double): Double {
        return androidx.compose.ui.graphics.colorspace.e_2.a(androidx.compose.ui.graphics.colorspace.e_2.c, value)
    }

    override fun handleException(exception: Exception) {
        // The exception is passed on unchanged; nothing is caught or logged here.
        WorkletsMessageQueueThreadBase.a(exception)
    }

    override fun onActivityResult(result: ActivityResult) {
        // The result is not used.
    }

    companion object {
        @JvmStatic
        fun a(base: Int, offset: Int, index: Int, scanner: JSONScanner): Char {
            return scanner.charAt(base + offset + index)
        }

        @JvmStatic
        fun c(x: Float, y: Float, t: Float, fraction: Float): Float {
            return (x - y) * t + fraction
        }

        @JvmStatic
        fun e(configuration: Configuration): Int {
            return configuration.fontWeightAdjustment
        }

        @JvmStatic
        fun f(insets: Insets): Int {
            return insets.right
        }

        @JvmStatic
        fun g(): BlendMode {
            return BlendMode.COLOR_BURN
        }

        @JvmStatic
        fun h(suffix: Any?, prefix: String): String {
            return prefix + suffix
        }

        @JvmStatic
        fun i(prefix: String, suffix: String?): String {
            return prefix + suffix
        }

        @JvmStatic
        fun j(a: String, b: String?, c: String?, d: String?, e: String?): String {
            return a + b + c + d + e
        }

        @JvmStatic
        fun k(b: StringBuilder, a: String?, s: String?): String {
            b.append(a)
            b.append(s)
            return b.toString()
        }

        @JvmStatic
        fun l(b: StringBuilder, a: String?, c: String?, s: String?): String {
            b.append(a)
            b.append(c)
            b.append(s)
            return b.toString()
        }

        @JvmStatic
        fun m(a: String, b: String?, c: String?, d: String?, e: String?): StringBuilder {
            val sb: StringBuilder = StringBuilder()
            sb.append(a)
            sb.append(b)
            sb.append(c)
            sb.append(d)
            sb.append(e)
            return sb
        }

        @JvmStatic
        fun n(key: String?, value: String?): Map<String?, String?> {
            return mapOf(Pair(key, value))
        }

        @JvmStatic
        fun o(value: Float, target: r1_2, key: String?) {
            // The float is boxed in a new FloatValueHolder before target.b receives it with the
            // key.
            target.b(FloatValueHolder(value), key)
        }

        @JvmStatic
        fun p(number: Int, first: String?, second: String?, last: String?, sb: StringBuilder) {
            sb.append(first)
            sb.append(second)
            sb.append(number)
            sb.append(last)
        }

        @JvmStatic
        fun q(configuration: Configuration, colorMode: Int) {
            configuration.colorMode = colorMode
        }

        @JvmStatic
        fun r(sb: StringBuilder, first: String?, second: String?, middle: Int?, tail: String?) {
            sb.append(first)
            sb.append(second)
            sb.append(middle)
            sb.append(tail)
        }

        @JvmStatic
        fun s(sb: StringBuilder, first: String?, second: String?, provider: OpenSSLProvider, name: String?) {
            sb.append(first)
            sb.append(second)
            provider.put(name, sb.toString())
        }

        @JvmStatic
        fun t(): BlendMode {
            return BlendMode.HUE
        }
    }
}
