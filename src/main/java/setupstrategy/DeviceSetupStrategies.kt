package setupstrategy

import app.devicefactory.DeviceFactory
import app.devicematch.PowerBankDeviceFactory

/**
 * The setup strategies, in registration order (a later one that serves the same model replaces an
 * earlier one in the factory's index).
 */
object DeviceSetupStrategies {
    val all: List<DeviceFactory> = listOf(
        PowerBankDeviceFactory(),
    )
}
