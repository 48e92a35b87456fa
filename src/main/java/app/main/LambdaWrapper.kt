/*
 * Adapts three two-argument calls to a function type, picked by kind. Each branch casts its
 * arguments, so a wrong type throws ClassCastException.
 */
package app.main

import android.app.Application

import androidx.compose.runtime.d2_2
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.l_2
import androidx.compose.runtime.k2_2

import com.dratanex.device.di.DeviceModule

import org.koin.android.ext.koin.KoinExtKt
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Two-argument function whose behaviour is chosen by [kind]. */
class LambdaWrapper(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        return when (kind) {
            0 -> KoinExtKt.c(receiver as Application, arg1 as Scope, arg2 as ParametersHolder)
            1 -> {
                val target = receiver as l_2
                // The Int is only type-checked; its value is not used.
                arg1 as Int
                // The three checks are independent, so an object of several of these types gets
                // every matching call, in this order.
                if (arg2 is h) {
                    target.h(arg2)
                }
                if (arg2 is k2_2) {
                    target.e(arg2)
                }
                if (arg2 is d2_2) {
                    arg2.d()
                }
                Unit
            }
            else -> {
                val module = receiver as DeviceModule
                // These casts only verify argument types; the provider call uses neither argument.
                arg1 as Scope
                arg2 as ParametersHolder
                module.provideMqttAppManager()
            }
        }
    }
}
