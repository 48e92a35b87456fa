/*
 * Adapts one wrapped object to several callback interfaces so it can be passed to APIs that expect
 * a key filter, an object constructor, a transfer function, a shake listener, a span predicate or
 * a permission-result callback. Each override casts target to the one type its interface needs and
 * delegates to it. Only the methods matching the wrapped object's real type can be called; the
 * rest throw ClassCastException.
 */
package app.forward

import android.net.Uri

import androidx.compose.ui.graphics.colorspace.i_2
import androidx.compose.ui.graphics.colorspace.t_2
import androidx.core.util.e_2

import com.facebook.react.common.ShakeDetector
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.views.text.internal.span.ReactBackgroundColorSpan
import com.facebook.react.views.textinput.ReactEditText
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.dratanex.rnmodule.bridge.BluetoothUiCapability

import java.lang.reflect.Constructor

import callback.TargetCallback
import filter.KeyFilters
import key.UriKey
import result.ResultCallback

/**
 * Callback adapter around [target]; each interface method forwards to the handler
 * that belongs to the wrapped object.
 */
class TargetForwarder(val target: Any) :
    KeyFilters.KeyCondition<UriKey>,
    i_2,
    ShakeDetector.ShakeListener,
    e_2<ReactBackgroundColorSpan>,
    ObjectConstructor<Any>,
    ResultCallback<Map<String, Boolean>>,
    TargetCallback {

    override fun apply(key: UriKey): Boolean {
        // The wrapped object is the Uri, and the key decides whether it matches.
        val uri = target as Uri
        return key.matches(uri)
    }

    /**
     * Each call delegates to ConstructorConstructor.s with the wrapped reflective Constructor.
     */
    override fun construct(): Any = ConstructorConstructor.s(target as Constructor<*>)

    // Inverse transfer: power curve above the threshold, linear segment below it.
    override fun d(value: Double): Double {
        val params = target as t_2
        val slope = params.b
        val offset = params.c
        val linearSlope = params.d
        val threshold = params.e
        val gamma = params.a
        // The split point is e multiplied by d. For example, with a=2, b=1, c=0, d=1 and e=0.04,
        // an input of 0.25 gives sqrt(0.25)=0.5 and an input of 0.01 gives 0.01.
        if (value >= threshold * linearSlope) {
            return (Math.pow(value, 1.0 / gamma) - offset) / slope
        }
        return value / linearSlope
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        // The whole map of permission results is passed on.
        BluetoothUiCapability.handlePermissionResult(target as BluetoothUiCapability, result)
    }

    override fun onShake() {
        // A shake is forwarded to DevSupportManagerBase.o with the wrapped manager.
        DevSupportManagerBase.o(target as DevSupportManagerBase)
    }

    /**
     * The predicate result comes from ReactEditText.b for the wrapped edit text and the given
     * span.
     */
    override fun test(span: ReactBackgroundColorSpan): Boolean = ReactEditText.b(target as ReactEditText, span)
}
