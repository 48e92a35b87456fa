/*
 * Recognizes PB610 power banks in BLE scan results and builds a BLE setup repository for them,
 * ignoring useGatt. A device matches when its serial number resolves to a model that has a
 * LOCAL_BLE profile in the channel registry, or otherwise when its advertised name contains a
 * model name in any case.
 */
package app.devicematch

import app.device.product.PowerBankChannelRegistry
import app.device.product.PowerBankModel
import app.devicefactory.DeviceFactory
import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.repo.device.setup.power.PowerBankBleSetupRepository

/**
 * PB610 设备工厂
 * 
 * 通过本地 BLE 通道接入
 */
class Pb610DeviceFactory : DeviceFactory {

    companion object {
        /**
         * A case-insensitive substring match on "PB610" already covers "DRATANEX PB610".
         */
        private val modelNames: List<String> = listOf("PB610", "DRATANEX PB610")
    }

    private val supportedStates: Set<PowerBankModel> = PowerBankChannelRegistry.bleModels

    override fun getSupportedStates(): Set<PowerBankModel> = supportedStates

    override fun matches(device: BleScanDevice): Boolean {
        // A missing product info or serial number becomes UnknownDeviceModel, which still goes
        // through the registry check.
        val model = PowerBankModel.PowerBankModelLookup.getModel(device.productInfo?.serialNo) ?: PowerBankModel.UnknownDeviceModel
        if (PowerBankChannelRegistry.findProfile(model, PowerBankDeviceAccessChannel.LOCAL_BLE) != null) return true
        return modelNames.any { modelName ->
            device.name.contains(modelName, ignoreCase = true)
        }
    }

    override fun create(device: BleScanDevice, useGatt: Boolean): DeviceSetupRepository {
        return PowerBankBleSetupRepository(device)
    }
}
