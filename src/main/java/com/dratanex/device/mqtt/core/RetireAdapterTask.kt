package com.dratanex.device.mqtt.core

/**
 * Executes the [MqttAppManager.AdapterHolder.releaseAfterRetire] and logs its outcome.
 *
 * @param holder The adapter holder being retired.
 * @param manager The owning manager, whose logger is used for diagnostics.
 * @param adapterKey Logging correlator for the adapter key.
 */
internal fun retireAdapterTask(
    holder: MqttAppManager.AdapterHolder,
    manager: MqttAppManager,
    adapterKey: String,
) {
    // Both a returned failure and a thrown exception or linkage error are reported.
    val result = try {
        // Other Error subclasses are not caught and still propagate.
        holder.releaseAfterRetire()
    } catch (e: Exception) {
        Result.failure(e)
    } catch (e: LinkageError) {
        Result.failure(e)
    }
    // Only the throwable's class name is logged, never its message.
    result.exceptionOrNull()?.let { throwable ->
        manager.logger.e(
            tag = "MqttAppManager",
            message = "MQTT adapter asynchronous release failed: " +
                "key=$adapterKey, exception=${throwable::class.java.simpleName}",
        )
    }
    // This runs on every non-throwing path, so a failed release logs both lines.
    manager.logger.d(
        tag = "MqttAppManager",
        message = "MQTT adapter asynchronous release completed: key=$adapterKey",
    )
}
