/*
 * Suspends while passing each state event to a StateEventCollector bound to this activity.
 */
package com.dratanex.iot.connect.ui.dev

internal suspend fun MQTTTestActivity.collectStateEvents(
) {
    appManager.stateEventFlow.collect(StateEventCollector(this))
}
