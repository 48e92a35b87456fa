/*
 * Matches X776 desktop chargers by advertised name alone and creates an X776 setup repository that
 * receives the useGatt flag.
 */
package app.devicematch

import app.device.product.PowerBankModel
import app.devicefactory.DeviceFactory
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.repo.device.setup.zc.X776SetupRepository

/**
 * 按设备名匹配 X776 设备
 */
class X776DeviceFactory : DeviceFactory {

    companion object {
        /**
         * The bare "776" entry already covers the other two and matches any name containing 776
         * anywhere, such as "PB776" or "X7760".
         */
        private val modelNames: List<String> = listOf(
            "dratanex-X776",
            "DRATANEX Nexode Pro X776",
            "776",
        )
    }

    /**
     * DesktopChargerFastB is the only supported model.
     */
    private val supportedStates: Set<PowerBankModel> =
        setOf(PowerBankModel.DesktopChargerFastB)

    override fun getSupportedStates(): Set<PowerBankModel> = supportedStates

    override fun matches(device: BleScanDevice): Boolean {
        return modelNames.any { modelName ->
            device.name.contains(modelName, ignoreCase = true)
        }
    }

    override fun create(device: BleScanDevice, useGatt: Boolean): DeviceSetupRepository {
        return X776SetupRepository(device, useGatt)
    }
}
