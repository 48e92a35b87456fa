/*
 * Packs one of three deferred calls into a no-argument function: kind picks the call, and first,
 * second and third are cast to that call's argument types only when invoke runs.
 */
package com.dratanex.device.mqtt

import androidx.appcompat.app.f_2
import kotlin.Function0
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import devices.DeviceItem
import dialogs.DialogCallbacks
import kotlin.jvm.internal.Ref
import logging.AppLogger

/**
 * 按 [kind] 分派执行的延迟任务。
 */
class MqttDeferredAction(val kind: Int, val first: Any, val second: Any, val third: Any) : Function0<Any> {
    override fun invoke(): Any {
        // Kind 0 returns the new session delegate, and every other kind returns Unit; arguments of
        // the wrong types fail with ClassCastException at invoke, not at construction.
        return when (kind) {
            0 -> MqttDeviceSessionRepository.newSessionDelegate(
                first as MqttDeviceSessionRepository,
                second as MqttMessageSource,
                third as MqttDeviceMessageParams
            )

            1 -> {
                val fragment = first as DevicesFragment
                val mac = second as String
                val item = third as DeviceItem
                AppLogger.d(
                    fragment.logTag,
                    "performBleConnect: PB610 连接成功, mac=$mac",
                )
                // Runs after the connect log for mac.
                fragment.devicesViewModel.clearManuallyDisconnected(item.deviceId)
                Unit
            }

            else -> {
                DialogCallbacks.dispatchOnce(
                    first as Ref.BooleanRef,
                    second as Function1<Any?, Unit>,
                    third as f_2
                )
                Unit
            }
        }
    }
}
