package setupstrategy

import app.devicefactory.DeviceFactory
import app.devicematch.Pb610DeviceFactory
import app.devicematch.PowerBankDeviceFactory
import app.devicematch.X776DeviceFactory
import app.devicematch.X783DeviceFactory

/**
 * The setup strategies, in registration order (a later one that serves the same model replaces an
 * earlier one in the factory's index).
 */
object DeviceSetupStrategies {
    val all: List<DeviceFactory> = listOf(
        X776DeviceFactory(),
        Pb610DeviceFactory(),
        PowerBankDeviceFactory(),
        X783DeviceFactory(),
    )
}
