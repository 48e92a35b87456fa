/*
 * Binds the companion's subscribeRelationTopic as a one-argument function from a topic to a
 * RelationSubscribeRequest, matching the subscribe parameter of createRelationCoordinator.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SubscribeRelationTopicReference3(receiver: Any) : FunctionReferenceImpl(
	1,
	receiver,
	UgMqttSdkAdapter.Companion::class.java,
	"subscribeRelationTopic",
	"subscribeRelationTopic(Ljava/lang/String;)Lcom/dratanex/device/mqtt/adapter/ugiot/adapter/RelationSubscribeRequest;",
	0
), Function1<String, Any?> {
    override fun invoke(topic: String): RelationSubscribeRequest {
        // The cast fails unless the receiver is UgMqttSdkAdapter.Companion.
        return (this.receiver as UgMqttSdkAdapter.Companion).subscribeRelationTopic(topic)
    }
}
