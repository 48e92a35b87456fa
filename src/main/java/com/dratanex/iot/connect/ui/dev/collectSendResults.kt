/*
 * Suspends while passing each send result to a SendResultCollector bound to this activity.
 */
package com.dratanex.iot.connect.ui.dev

internal suspend fun MQTTTestActivity.collectSendResults(
) {
    appManager.sendResultFlow.collect(SendResultCollector(this))
}
