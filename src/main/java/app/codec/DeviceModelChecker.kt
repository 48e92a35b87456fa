package app.codec

import app.device.product.PowerBankModel

/** Which device models this app supports, and which of them are ZC smart chargers. */
object DeviceModelChecker {
    /** A model the app knows (anything but UnknownDeviceModel). */
    fun isSupported(model: PowerBankModel): Boolean = model != PowerBankModel.UnknownDeviceModel

    fun isSupportedModel(model: PowerBankModel): Boolean = isSupported(model)

    /** The ZC smart chargers, whose cloud records carry RTCX extension data. */
    fun isZcModel(model: PowerBankModel): Boolean = model is PowerBankModel.SmartChargerModel
}
