/*
 * Recognizes power banks of many models that connect over USB and builds a USB setup repository
 * for each match, ignoring useGatt. Matching first resolves the serial number by name and asks the
 * channel registry for a LOCAL_USB profile; only when none exists does it fall back to a
 * case-insensitive search of the advertised name. Its supported set is every type in
 * PowerBankType.allTypes, not only the models listed here.
 */
package app.devicematch

import app.device.product.PowerBankChannelRegistry
import app.device.product.PowerBankModel
import app.devicefactory.DeviceFactory
import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DeviceSetupRepository
import com.dratanex.care.repo.device.setup.power.PowerBankUsbSetupRepository

/**
 * 通用的 通过 USB 通道接入的设备 （多个型号）
 */
class PowerBankDeviceFactory : DeviceFactory {

    companion object {
        /**
         * Matching is by case-insensitive substring, so each bare "PBxxx" entry also matches its
         * "DRATANEX PBxxx" form and any longer name containing it.
         */
        private val modelNames: List<String> = listOf(
            "PB590",
            "DRATANEX PB590",
            "PB597",
            "DRATANEX PB597",
            "PB548",
            "DRATANEX PB548",
            "PB549",
            "DRATANEX PB549",
            "PB581",
            "DRATANEX PB581",
            "PB579",
            "DRATANEX PB579",
            "PB793",
            "DRATANEX PB793",
            "PB574",
            "DRATANEX PB574",
            "PB305",
            "DRATANEX PB305",
            "PB306",
            "DRATANEX PB306",
            "PB514",
            "DRATANEX PB514",
            "PB518",
            "DRATANEX PB518",
            "PB313",
            "DRATANEX PB313",
            "PB519",
            "DRATANEX PB519",
            "PB547",
            "DRATANEX PB547",
        )
    }

    private val supportedStates : Set<PowerBankModel> = PowerBankModel.PowerBankType.allTypes
    override fun getSupportedStates(): Set<PowerBankModel> = supportedStates

    override fun matches(device: BleScanDevice): Boolean {
        // The nullable serial number goes straight to findByName and its result straight into
        // findProfile, with no UnknownDeviceModel fallback as in the PB610 factory.
        val model = PowerBankModel.PowerBankModelLookup.findByName(device.productInfo?.serialNo)
        if (PowerBankChannelRegistry.findProfile(model, PowerBankDeviceAccessChannel.LOCAL_USB) != null) return true
        // Example: a device named "Dratanex PB305-Pro" with no registry profile matches through
        // the "PB305" entry.
        return modelNames.any { modelName ->
            device.name.contains(modelName, ignoreCase = true)
        }
    }

    override fun create(device: BleScanDevice, useGatt: Boolean): DeviceSetupRepository {
        return PowerBankUsbSetupRepository(device)
    }
}
