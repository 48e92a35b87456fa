/*
 * Models device setup failures as a sealed hierarchy, so a when over SetupException can cover
 * every case without an else branch. Each subclass redeclares errorMsg, defaulting to empty, and
 * passes it up to the base. Some cases carry extra data, such as the scanned device that needs
 * activation or an integer code.
 */
package com.dratanex.care.domain.exception

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.BaseBean

/**
 * errorMsg is kept apart from Exception.message, which stays null because the no-argument
 * Exception constructor is used.
 */
sealed class SetupException(open val errorMsg: String = "") : Exception() {
    /**
     * 设备查找错误
     */
    data class DeviceFindError(override val errorMsg: String = "") : SetupException(errorMsg), BaseBean

    /**
     * 设备 SN 非法
     */
    class DeviceSNIllegal(override val errorMsg: String = "") : SetupException(errorMsg)

    /**
     * 设备区域错误
     */
    class DeviceRegionError(override val errorMsg: String = "") : SetupException(errorMsg) {
        private fun readResolve(): Any = DeviceRegionError()
    }

    /**
     * 设备归属错误
     */
    class DeviceBoundByOther(override val errorMsg: String = "") : SetupException(errorMsg) {
        private fun readResolve(): Any = DeviceBoundByOther()
    }

    /**
     * 设备需要激活
     */
    data class DeviceNeedActive(val dev: BleScanDevice, override val errorMsg: String = "") : SetupException(errorMsg), BaseBean

    /**
     * 不支持的设备类型
     */
    class UnsupportedDeviceType(override val errorMsg: String= "") : SetupException(errorMsg)

    /**
     * isVerify has no default, so callers that leave out errorMsg must pass isVerify by name.
     */
    class UserIDWriteFail(override val errorMsg: String= "", val isVerify: Boolean) : SetupException(errorMsg)



    /**
     * As a data class, two instances are equal when both code and errorMsg match.
     */
    data class ErrorCode(val code: Int, override val errorMsg: String = "") : SetupException(errorMsg), BaseBean
    data class DeviceCannotBind(val code: Int, override val errorMsg: String = "") : SetupException(errorMsg), BaseBean
}
