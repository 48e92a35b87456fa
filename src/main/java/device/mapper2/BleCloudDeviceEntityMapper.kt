package device.mapper2

import app.auth.AuthManager
import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.db.entity.DeviceEntity
import device.mapping.DeviceMapper
import deviceinfo.DeviceInfo2
import kotlin.reflect.KClass
import org.koin.core.context.GlobalContext

object BleCloudDeviceEntityMapper : DeviceMapper<DeviceInfo2> {

    /**
     * Keyed to PowerBankModel.PowerBankType. The entity built matches BleDeviceEntityMapper's,
     * with no extra set.
     */
    override val sourceType: KClass<out PowerBankModel> = PowerBankModel.PowerBankType::class

    override fun toEntity(bleScanDevice: BleScanDevice): DeviceEntity {
        // did and imagePath fall back to empty when productInfo or the field is null; devicetype
        // stays null.
        return DeviceEntity(
            mac = bleScanDevice.bleMac,
            btmac = bleScanDevice.bleMac,
            name = bleScanDevice.name,
            did = bleScanDevice.productInfo?.serialNo ?: "",
            devicetype = bleScanDevice.productInfo?.deviceType,
            imagePath = bleScanDevice.productInfo?.image ?: "",
            userId = GlobalContext.get().get<AuthManager>().userId.orEmpty(),
        )
    }
}
