package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttConnectionState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.selects.select

// Resolves with whichever finishes first: the adapter's terminal signal or the connect attempt.
internal suspend fun UgMqttSdkAdapter.waitForConnectionSelect(
    connectAttempt: CompletableDeferred<MqttConnectionState>
): Result<Unit> = select {
    // Listed first because select prefers earlier clauses, so the release failure wins when
    // release and the connect outcome are both ready.
    terminalGate.terminalSignal.onAwait {
        Result.failure(IllegalStateException("MQTT SDK adapter released during connect"))
    }
    connectAttempt.onAwait(::connectionStateResult)
}
