package devicedatasource

import kotlin.time.Duration

/**
 * A source of cloud device data for the devices of type [T] it is given: properties, status and
 * events reach its [Listener]s by the app's device id; writes and service calls are made by that id.
 */
interface DeviceDataSource<T> {

    /** Told of property changes and device events, by the app's device id. */
    interface Listener {
        fun onDevicePropertiesChange(deviceId: String, properties: Map<String, Any?>)

        fun onDeviceEvent(deviceId: String, eventType: String, data: Any?)
    }

    suspend fun setDeviceProperty(deviceId: String, properties: Map<String, Any>, timeout: Duration): Result<Unit>

    /** The app's device id of the cloud device [iotId], or null when it is not in the list. */
    fun getDeviceId(iotId: String): String?

    suspend fun invokeService(deviceId: String, service: String, parameters: Map<String, Any>, timeout: Duration): Result<Any>

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /** The devices to follow; replaces the previous list. */
    suspend fun updateDeviceList(devices: List<T>)

    suspend fun refreshAllDeviceProperties(): Result<Unit>

    /** Stops following; the source is not used afterwards. */
    fun release()
}
