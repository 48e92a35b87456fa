package device.mapping

import app.device.product.PowerBankModel
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.db.entity.DeviceEntity
import deviceinfo.DeviceInfo2
import kotlin.reflect.KClass

/**
 * Turns a scanned BLE device of the models under [stateClass] into the device record to store.
 */
interface DeviceMapper<D : DeviceInfo2> {

    val stateClass: KClass<out PowerBankModel>

    fun toEntity(bleScanDevice: BleScanDevice): DeviceEntity
}
