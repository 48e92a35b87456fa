/*
 * Suspends while passing each topic message to a TopicMessageCollector for echo checking.
 */
package com.dratanex.iot.connect.ui.dev

internal suspend fun MQTTTestActivity.collectTopicMessages(
) {
    appManager.topicMessageFlow.collect(
        TopicMessageCollector(
            this
        )
    )
}
