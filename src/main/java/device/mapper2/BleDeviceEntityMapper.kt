/*
 * Maps a BLE scan result to a DeviceEntity keyed by its BLE MAC, with PowerBankModel itself as the
 * mapper's state class.
 */
package device.mapper2

import app.auth.AuthManager
import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.db.entity.DeviceEntity
import device.mapping.DeviceMapper
import kotlin.reflect.KClass
import org.koin.core.context.GlobalContext

object BleDeviceEntityMapper : DeviceMapper<DeviceEntity> {

    override val stateClass: KClass<out PowerBankModel> = PowerBankModel::class

    override fun toEntity(bleScanDevice: BleScanDevice): DeviceEntity {
        // Without productInfo, productSerialNo and image become empty strings and deviceType stays
        // null. AuthManager is looked up in Koin each time.
        return DeviceEntity(
            bleMac = bleScanDevice.bleMac,
            deviceId = bleScanDevice.bleMac,
            deviceName = bleScanDevice.name,
            productSerialNo = bleScanDevice.productInfo?.serialNo ?: "",
            deviceType = bleScanDevice.productInfo?.deviceType,
            image = bleScanDevice.productInfo?.image ?: "",
            userId = GlobalContext.get().get<AuthManager>().userId.orEmpty(),
        )
    }
}
