package compose.ota

import com.dratanex.network.dto.DeviceExtra

/** What the bind flow sends to bind a device (implemented by DeviceBindRequest). */
interface BindRequest {
    val extra: DeviceExtra?
}
