/*
 * Suspends while passing each received message from the app manager to a ReceiveMessageCollector.
 */
package com.dratanex.iot.connect.ui.dev

internal suspend fun MQTTTestActivity.collectReceiveMessages(
) {
    appManager.receiveMessageFlow.collect(
        ReceiveMessageCollector(
            this
        )
    )
}
