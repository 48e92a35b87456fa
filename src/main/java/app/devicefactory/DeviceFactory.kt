package app.devicefactory

import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository

/** One setup strategy: the models it serves, whether a scanned device is one, and its setup. */
interface DeviceFactory {
    fun getSupportedStates(): Set<PowerBankModel>
    fun matches(device: BleScanDevice): Boolean
    fun create(device: BleScanDevice, useGatt: Boolean): DeviceSetupRepository
}
