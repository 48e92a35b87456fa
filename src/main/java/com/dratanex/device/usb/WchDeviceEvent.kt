/*
 * Models WCH device stream events as log text, error text or received bytes, each also a BaseBean;
 * being sealed, a when over an event can cover every case without else.
 */
package com.dratanex.device.usb

import com.dratanex.care.domain.model.BaseBean

/**
 * WCH 设备事件流封装。
 */
sealed class WchDeviceEvent{
        data class Log(val message: String = ""): WchDeviceEvent(), BaseBean

        data class Error(val message: String = ""): WchDeviceEvent(), BaseBean

        data class DataReceived(val data: ByteArray): WchDeviceEvent(), BaseBean {
                // 按数组内容比较
                override fun equals(other: Any?): Boolean {
                        if (this === other) return true
                        if (other !is DataReceived) return false
                        // Compares contents, so two separate arrays both holding [1, 2] make equal
                        // events.
                        return data.contentEquals(other.data)
                }

                /**
                 * Hashes contents so that equal events also hash alike.
                 */
                override fun hashCode(): Int = data.contentHashCode()
        }
}
