package device.mapper2

import app.auth.AuthManager
import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import com.dratanex.db.entity.DeviceEntity
import device.mapping.DeviceMapper
import kotlin.reflect.KClass
import org.koin.core.context.GlobalContext

object BleZcDeviceEntityMapper : DeviceMapper<DeviceEntity> {

    /**
     * Keyed to SmartChargerModel, a narrower type than BleDeviceEntityMapper's
     * PowerBankModel::class.
     */
    override val stateClass: KClass<out PowerBankModel> = PowerBankModel.SmartChargerModel::class

    override fun toEntity(bleScanDevice: BleScanDevice): DeviceEntity {
        // Unlike the other two mappers, this seeds extra with a default BLEZCExtraImpl as JSON.
        // Without productInfo, productSerialNo and image become empty and deviceType null.
        return DeviceEntity(
            bleMac = bleScanDevice.bleMac,
            deviceId = bleScanDevice.bleMac,
            deviceName = bleScanDevice.name,
            productSerialNo = bleScanDevice.productInfo?.serialNo ?: "",
            deviceType = bleScanDevice.productInfo?.deviceType,
            image = bleScanDevice.productInfo?.image ?: "",
            userId = GlobalContext.get().get<AuthManager>().userId.orEmpty(),
            extra = DeviceExtra.BLEZCExtraImpl().toJson(),
        )
    }
}
