package devicecard

import com.dratanex.care.domain.model.BleDeviceConnectState
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.iot.connect.data.ConnectionType
import deviceinfo.DeviceInfo2

/** One card of the Device tab (grid row or big card) for a [homeDevice]; PBCardInfo adds the charging flag. */
open class DeviceItem(
    open val deviceId: String,
    open val deviceName: String,
    open val imageUrl: String,
    open val connectionType: ConnectionType,
    open val connectionState: BleDeviceConnectState,
    open val batteryLevel: Int?,
    open val homeDevice: HomeDevice<out DeviceInfo2>,
)
