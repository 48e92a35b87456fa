package com.dratanex.care.domain.repo

import deviceinfo.DeviceInfo2
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

/**
 * 提供物的查询/更新能力
 */
interface DevicePropertyRepository : RepositoryLifecycle {

    // region 设备列表
    suspend fun initDeviceList(deviceList: List<DeviceInfo2>)

    /**
     * Emits strings; this interface does not define what each string holds.
     */
    fun observeUnbindEvent(): Flow<String>

    // endregion 设备列表

    // region 属性查询/设置
    fun getDeviceId(identity: String): String?

    /**
     * Unlike the setter, this does not suspend and returns the cached value.
     */
    fun getDeviceProperty(deviceId: String, method: String): Any?

    /**
     * 设置多个属性值
     * @return Result<Unit> - 成功返回Unit，失败返回包含错误信息的Result
     */
    suspend fun setMultipleProperties(deviceId: String, props: Map<String, Any?>, timeout: Duration): Result<Unit>
    // endregion 属性查询/设置

    // region 属性监听
    fun observeAllProperty(deviceId: String): Flow<Map<String, Any?>>

    /**
     * Watches one property selected by method; observeAllProperty gives the whole map.
     */
    fun observeProperty(deviceId: String, method: String): Flow<Any?>
    // endregion 属性监听
}
