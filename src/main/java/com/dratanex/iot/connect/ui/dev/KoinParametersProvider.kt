/*
 * Provides Koin parameters or a bind-screen step, chosen by kind. Kind 0 picks what the bind
 * activity does next, and kinds 1 to 4 build Koin parameter holders from a string or device MAC.
 * Kinds 2 and 4 prefer the MAC in the activity intent and fall back to PowerBankBleManager's
 * current MAC.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.manager.PowerBankBleManager
import logging.AppLogger

import navigation.navigate
import routes.Route

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parameterSetOf
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

class KoinParametersProvider(
    private val payload: Any?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            payload as PB610BindActivity
            // With no device, the user goes to the guide screen and this activity finishes;
            // otherwise checkBind runs in a lifecycle-scoped coroutine.
            if (payload.bindViewModel.device == null) {
                val localDeviceName = payload.bindViewModel.localDeviceName
                // Only the last four characters of the name are written to the log
                val maskedName = if (!localDeviceName.isNullOrBlank()) {
                    val trimmed = localDeviceName.trim()
                    // For example, "Station1234" has 11 characters and logs as "*******1234",
                    // while "abc" logs as "***".
                    if (trimmed.length <= 4) {
                        "*".repeat(trimmed.length)
                    } else {
                        "*".repeat(trimmed.length - 4) + trimmed.takeLast(4)
                    }
                } else {
                    "null"
                }
                AppLogger.log("PB610BindActivity", "showGuide: localDeviceName=" + maskedName)

                // The guide route still receives the full, unmasked name; the masking applies only
                // to the log line.
                val unmaskedName = payload.bindViewModel.localDeviceName
                Route.Guide.navigate { putParams("localDeviceName", unmaskedName) }
                payload.finish()
            } else {
                payload.lifecycleScope.launchCoroutine { payload.checkBind(null, true, true) }
            }
            Unit
        }
        1 -> {
            parametersOf(payload as String?)
        }
        2 -> {
            payload as PB610ChargeModeActivity
            val stringExtra = payload.intent.getStringExtra("extra_device_mac")
                ?: GlobalContext.get().scopeRegistry.rootScope.get<PowerBankBleManager>().currentDeviceMac
            // An empty string is passed when neither the intent nor the manager provides a MAC.
            parametersOf(stringExtra ?: "")
        }
        3 -> {
            parameterSetOf((payload as PB610DetailActivity).deviceMac)
        }
        else -> {
            payload as PB610ScreenSettingsActivity
            // Unlike kind 2, this branch resolves the manager from the activity's own Koin scope
            // when there is one, and the MAC may stay null.
            val stringExtra = payload.intent.getStringExtra("extra_device_mac") ?: run {
                val scope: Scope = when (val component: Any? = payload) {
                    is KoinScopeComponent -> component.scope
                    is KoinComponent -> component.getKoin().scopeRegistry.rootScope
                    else -> GlobalContext.get().scopeRegistry.rootScope
                }
                scope.get<PowerBankBleManager>().currentDeviceMac
            }
            parametersOf(stringExtra)
        }
    }
}
