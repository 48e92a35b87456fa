/*
 * Forwards main-channel SDK callbacks into the adapter's result, message and state flows. Each
 * callback runs inside the adapter's runCallback, except connection status, which runs inside
 * runMainConnectionCallback. Request results are matched to the context stored under their
 * requestId, and that context is removed on the first result, so a later duplicate sees none.
 * Connection status passes through the adapter's terminal gate before the state is written, and
 * only a committed state may start relation work.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttConnectionState
import com.dratanex.ugmqtt.app.UgMqttAppCallback
import com.dratanex.ugmqtt.app.UgMqttAppDeviceSubscribeResult
import com.dratanex.ugmqtt.app.UgMqttAppMessage
import com.dratanex.ugmqtt.app.UgMqttAppRequestResult

class UgMqttSdkAdapterCallback(private val adapter: UgMqttSdkAdapter) : UgMqttAppCallback() {
    override fun onSetPropertyResult(result: UgMqttAppRequestResult?) {
        adapter.runCallback {
            if (result == null) return@runCallback
            adapter._setPropertyResultFlow.tryEmit(adapter.toMqttRequestResult(result))
            val context = adapter.requestContexts.remove(result.requestId)
            // Emits the typed set-property result first, then the generic send result built with
            // the removed context, which may be null when no context was stored.
            adapter._sendResultFlow.tryEmit(adapter.toMqttSendResult(result, context, "dratanex.property.set"))
        }
    }

    override fun onCallServiceResult(result: UgMqttAppRequestResult?) {
        adapter.runCallback {
            if (result == null) return@runCallback
            adapter._callServiceResultFlow.tryEmit(adapter.toMqttRequestResult(result))
            val context = adapter.requestContexts.remove(result.requestId)
            // Same two-step path as set-property results: typed flow first, then the generic send
            // result with the removed context.
            adapter._sendResultFlow.tryEmit(adapter.toMqttSendResult(result, context, "dratanex.service.call"))
        }
    }

    override fun onDeviceSubscribeResult(result: UgMqttAppDeviceSubscribeResult?) {
        adapter.runCallback {
            if (result == null) return@runCallback
            // Logs before the context is removed, so contextFound reports whether a matching
            // request was still pending.
            adapter.logger.d(
                "UgMqttSdkAdapter",
                "mqtt-safe-diagnostic: event=device_subscribe_callback requestId=${result.requestId} operation=${result.operation} code=${result.code} flags=${result.subscribeFlags} contextFound=${adapter.requestContexts.containsKey(result.requestId)}"
            )
            adapter._deviceSubscribeResultFlow.tryEmit(adapter.toMqttDeviceSubscribeResult(result))
            val context = adapter.requestContexts.remove(result.requestId)
            adapter._sendResultFlow.tryEmit(adapter.toMqttSendResult(result, context))
        }
    }

    override fun onDeviceMessage(message: UgMqttAppMessage?) {
        adapter.runCallback {
            if (message == null) return@runCallback
            // Each message goes to both the device-message flow and the generic receive flow.
            adapter._deviceMessageFlow.tryEmit(adapter.toMqttDeviceMessage(message))
            adapter._receiveMessageFlow.tryEmit(adapter.toMqttReceiveMessage(message))
        }
    }

    override fun onConnectStatus(status: Int, code: Int) {
        adapter.runMainConnectionCallback {
            // Captured before the update so the log can show the transition.
            val previous = adapter._connectionState.value
            val state = adapter.mapConnectionState(status, code)
            // Runs before the gate check, so its edge handling happens even when the state is then
            // rejected; a null result means no relation start.
            val shouldStartRelation = adapter.handleMainMqttConnectionEdge(state)
            // The new state is only applied while the terminal gate is still open.
            if (!adapter.terminalGate.commitIfActive({ rejectConnectStatus() }) {
                    applyConnectionState(adapter, state)
                }) {
                return@runMainConnectionCallback
            }
            // Reached only after the gate committed the state; a rejected status also skips the
            // log below.
            shouldStartRelation?.let(adapter::startRelationForMqttGeneration)
            adapter.logger.i(
                "UgMqttSdkAdapter",
                "mqtt-safe-diagnostic: event=connection_state channel=main status=$status code=$code previous=${previous::class.java.simpleName} current=${state::class.java.simpleName} pendingRequests=${adapter.requestContexts.size}"
            )
        }
    }

    override fun onException(type: Int, code: Int, detail: String?, detailBytes: ByteArray?) {
        adapter.runCallback {
            adapter._stateEventFlow.tryEmit(ugMqttStateEvent(type, code, detail, detailBytes))
            adapter.logger.w(
                "UgMqttSdkAdapter",
                "mqtt-safe-diagnostic: event=exception type=$type code=$code state=${adapter._connectionState.value::class.java.simpleName}"
            )
            // Skipped when no auth-failure dispatcher is set.
            adapter.authFailureDispatcher?.dispatch(type, code)
        }
    }

    override fun onLog(log: String?) {
        adapter.runCallback {
            // Null and empty log lines are dropped.
            if (log.isNullOrEmpty()) return@runCallback
            adapter.logger.d("UgMqttSdkAdapter", log)
        }
    }

	companion object {
		/**
		 * Writes the state before completing the connect attempt, so the new state is already in
		 * place when the attempt completes; always returns true.
		 */
		private fun applyConnectionState(adapter: UgMqttSdkAdapter, state: MqttConnectionState): Boolean {
            adapter._connectionState.value = state
            adapter.completeMainConnectAttempt(state)
            return true
        }

		/**
		 * Constant false handed to commitIfActive as the reject outcome.
		 */
		private fun rejectConnectStatus(): Boolean = false
    }
}
