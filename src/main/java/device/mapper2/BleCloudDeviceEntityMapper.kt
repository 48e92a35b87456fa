/*
 * Builds a DeviceEntity from a BLE scan result. The BLE MAC serves as both bleMac and deviceId,
 * and userId comes from the signed-in user, or is empty when there is none.
 */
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

    override val stateClass: KClass<out PowerBankModel> = PowerBankModel.PowerBankType::class

    /**
     * Gets AuthManager from the global Koin context on every call, so Koin must be started before
     * mapping.
     */
    override fun toEntity(bleScanDevice: BleScanDevice): DeviceEntity {
        // productSerialNo and image fall back to empty when productInfo or the field is null; deviceType
        // stays null.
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
