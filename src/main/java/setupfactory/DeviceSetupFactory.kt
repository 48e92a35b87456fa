package setupfactory

import app.devicefactory.DeviceFactory
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository

/** Picks the setup (phases and their repositories) for a scanned device. */
interface DeviceSetupFactory {
    fun create(device: BleScanDevice, isReconfigWifi: Boolean): DeviceSetupRepository
    fun registerStrategy(strategy: DeviceFactory)
}
