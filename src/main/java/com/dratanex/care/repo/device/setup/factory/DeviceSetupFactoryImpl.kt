/*
 * Picks the setup repository for a scanned BLE device by trying registered DeviceFactory
 * strategies. On construction every strategy in DeviceSetupStrategies.all is indexed under the
 * uppercased display name of each model it supports. create first tries the strategy indexed under
 * the device's uppercased serial number, then falls back to scanning strategies in registration
 * order, and throws UnsupportedDeviceType when none matches.
 */
package com.dratanex.care.repo.device.setup.factory

import logging.AppLogger
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.exception.SetupException
import com.dratanex.care.domain.repo.DeviceSetupRepository
import org.koin.core.annotation.Factory
import app.devicefactory.DeviceFactory
import setupfactory.DeviceSetupFactory
import setupstrategy.DeviceSetupStrategies

@Factory
class DeviceSetupFactoryImpl : DeviceSetupFactory {

    /**
     * Insertion-ordered, so a later strategy claiming the same key replaces the earlier one; a
     * strategy reporting no supported models is in neither the index nor the fallback scan.
     */
    private val strategyMap = mutableMapOf<String, DeviceFactory>()

    /**
     * A strategy holding several keys appears once per key here, so the scan may test it more than
     * once.
     */
    private val strategies: Collection<DeviceFactory>
        get() = strategyMap.values

    init {
        DeviceSetupStrategies.all.forEach { factory -> registerStrategy(factory) }
    }

    /**
     * 创建设备配网实例（策略模式）
     */
    @Throws(SetupException.UnsupportedDeviceType::class)
    override fun create(device: BleScanDevice, isReconfigWifi: Boolean): DeviceSetupRepository {
        // 先按序列号索引查找策略，未命中再遍历策略链
        AppLogger.d(TAG, "create() - 创建 DeviceSetup, device=${device.name}, serialNo=${device.productInfo?.serialNo}")

        // An index hit must still pass matches; if it fails, or the serial number is null, control
        // falls through to the scan.
        device.productInfo?.serialNo?.uppercase()?.let { strategyMap[it] }?.let { strategy ->
            if (strategy.matches(device)) {
                AppLogger.d(TAG, "create() - 通过索引找到策略: ${strategy::class.simpleName}")
                return strategy.create(device, isReconfigWifi)
            }
        }
        AppLogger.d(TAG, "create() - 索引未命中，遍历策略链")
        var matchedStrategy = strategies.firstOrNull { it.matches(device) }

        if (null == matchedStrategy)
            throw SetupException.UnsupportedDeviceType("不支持的设备类型: ${device.name}")

        AppLogger.d(TAG, "create() - 通过遍历找到策略: ${matchedStrategy::class.simpleName}")
        return matchedStrategy.create(device, isReconfigWifi)
    }

    override fun registerStrategy(strategy: DeviceFactory) {
        AppLogger.d(TAG, "registerStrategy() - 注册策略: ${strategy::class.simpleName}")
        strategy.getSupportedStates().forEach { model ->
            val key = model.getDisplayName().uppercase()
            strategyMap[key] = strategy

            AppLogger.d(
                TAG, "registerStrategy() - 建立索引: $key -> ${strategy::class.simpleName}"
            )
        }
    }

    companion object {
        private const val TAG = "DeviceSetupFactory"
    }
}
