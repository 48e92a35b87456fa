/*
 * Forwards an MQTT auth failure to the callback at most once per instance, and only for types
 * listed in authFailureType. The flag is never reset, so every later failure is dropped.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttLogger
import java.util.concurrent.atomic.AtomicBoolean

internal class UgMqttAuthFailureDispatcher(
    private val logger: MqttLogger,
    private val authFailureType: List<Int>,
    private val authFailureCallback: (type: Int, code: Int) -> Unit,
) {
    private val authFailureDispatched = AtomicBoolean(false)

    fun dispatch(type: Int, code: Int) {
        // The type check runs first, so an unlisted type does not use up the one-shot flag.
        // compareAndSet lets only one of several concurrent callers through.
        if (type !in authFailureType || !authFailureDispatched.compareAndSet(false, true)) return
        logger.d(TAG, "dispatch MQTT auth failure, type=$type, code=$code")
        try {
            authFailureCallback(type, code)
        } catch (exception: Exception) {
            // The flag stays set after a throwing callback, so no retry happens. Anonymous classes
            // have a blank simpleName, hence the fallback name.
            logger.e(
                TAG,
                "dispatch MQTT auth failure failed, errorType=${
                    exception.javaClass.simpleName.ifBlank { "Exception" }
                }",
            )
        } catch (error: LinkageError) {
            logger.e(
                TAG,
                "dispatch MQTT auth failure failed, errorType=${
                    error.javaClass.simpleName.ifBlank { "LinkageError" }
                }",
            )
        }
    }

    private companion object {
        const val TAG = "UgMqttAuthFailureDispatcher"
    }
}
