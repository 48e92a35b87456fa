/*
 * Exposes the companion's createRelationCoordinator as a bound three-argument function object.
 * Callers can hold and pass it like a lambda that takes a logger, a scope and a subscribe function
 * and builds a relation subscription coordinator.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttLogger

import kotlin.Function3

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.CoroutineScope

internal class CreateRelationCoordinatorReference2(receiver: Any) : FunctionReferenceImpl(
	3,
	receiver,
	UgMqttSdkAdapter.Companion::class.java,
	"createRelationCoordinator",
	"createRelationCoordinator(Lcom/dratanex/device/mqtt/core/MqttLogger;Lkotlinx/coroutines/CoroutineScope;Lkotlin/jvm/functions/Function1;)Lcom/dratanex/device/mqtt/adapter/ugiot/adapter/UgMqttDeviceRelationSubscriptionCoordinator;",
	0
), Function3<MqttLogger, CoroutineScope, Function1<String, RelationSubscribeRequest>, Any?> {
    override fun invoke(
		logger: MqttLogger,
		scope: CoroutineScope,
		subscribe: Function1<String, RelationSubscribeRequest>
	): UgMqttDeviceRelationSubscriptionCoordinator {
        // The receiver must be UgMqttSdkAdapter.Companion, or the cast throws ClassCastException;
        // the three arguments pass through unchanged.
        return (this.receiver as UgMqttSdkAdapter.Companion).createRelationCoordinator(
			logger,
			scope,
			subscribe
		)
    }
}
