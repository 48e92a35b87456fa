package com.dratanex.device.usb

import android.hardware.usb.UsbDevice

import com.dratanex.care.domain.model.BaseBean

/**
 * USB 장치 이벤트 모델
 */
sealed class USBDeviceEvent {
    /**
     * USB 장치가 연결됨
     */
    data class Attached(val device: UsbDevice? = null) : USBDeviceEvent(), BaseBean

    /**
     * USB 장치가 분리됨
     */
    data class Detached(val device: UsbDevice? = null) : USBDeviceEvent(), BaseBean

    /**
     * USB 권한 요청 결과
     */
    data class PermissionResult(
        val granted: Boolean = false,
        val device: UsbDevice? = null,
    ) : USBDeviceEvent(), BaseBean
}
