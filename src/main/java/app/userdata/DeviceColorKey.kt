/*
 * Per-device-code string config key for device color; toString shows the code.
 */
package app.userdata

data class DeviceColorKey(val deviceUniqueCode: String) : StringConfigKey("device_color_$deviceUniqueCode") {
    override fun toString(): String = "DeviceColor(deviceUniqueCode=$deviceUniqueCode)"
}
