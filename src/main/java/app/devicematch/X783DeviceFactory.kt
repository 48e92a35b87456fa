/*
 * Matches X783 desktop chargers by a case-insensitive substring of the advertised name and creates
 * an X783 setup repository, passing useGatt through.
 */
package app.devicematch

import app.device.product.PowerBankModel
import app.devicefactory.DeviceFactory
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.repo.device.setup.zc.X783SetupRepository

/**
 * 按设备名匹配 X783 设备
 */
class X783DeviceFactory : DeviceFactory {

    companion object {
        private val modelNames: List<String> = listOf(
            "dratanex-X783",
            "DRATANEX Nexode Pro X783",
        )
    }

    /**
     * DesktopChargerCapped is the only supported model.
     */
    private val supportedStates: Set<PowerBankModel> =
        setOf(PowerBankModel.DesktopChargerCapped)

    override fun getSupportedStates(): Set<PowerBankModel> = supportedStates

    /**
     * Product info is never read, so a device whose name holds neither string does not match
     * whatever its serial number says.
     */
    override fun matches(device: BleScanDevice): Boolean {
        return modelNames.any { modelName ->
            device.name.contains(modelName, ignoreCase = true)
        }
    }

    override fun create(device: BleScanDevice, useGatt: Boolean): DeviceSetupRepository {
        return X783SetupRepository(device, useGatt)
    }
}
