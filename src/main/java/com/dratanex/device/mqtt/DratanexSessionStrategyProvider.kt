package com.dratanex.device.mqtt

/**
 * How the repository makes a "dratanex" device session: [create] gets the factory that would build
 * it and returns the session, or throws when the feature is off.
 */
fun interface DratanexSessionStrategyProvider {
    fun create(factory: () -> MqttDeviceSession): MqttDeviceSession
}
