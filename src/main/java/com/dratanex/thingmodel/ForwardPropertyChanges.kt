package com.dratanex.thingmodel

// Re-emits every data-state change of the channel as a runtime property event; collecting never completes.
internal suspend fun forwardPropertyChanges(
    channel: ThingModelClient,
    runtime: ThingDeviceRuntime,
) {
    // The caller stays suspended while collecting; cancelling its coroutine stops the forwarding.
    channel.connectionState.changedEventsFlow.collect(PropertyChangedCollector(runtime))
}
