/*
 * Supplies the setup pipeline shared by power-bank devices: a fixed ACTIVE, BLE_FIND, CONNECT
 * phase list, a bind check read from the scan broadcast, and a connect repository backed by a
 * PowerBankBleConnector fetched from Koin on first use. The object's own dispose does nothing, so
 * the device session is released only by the connect repository's dispose, which runs
 * disposeDevice on this object's IO scope. waitForConnected checks the MAC, the app bind id and
 * the model in turn before calling connectAuth.
 */
package com.dratanex.care.repo.device.setup.power

import logging.AppLogger
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.DataLoaderRepository
import com.dratanex.care.domain.repo.DeviceLinkRepository
import com.dratanex.care.domain.repo.PipelineStep
import com.dratanex.care.domain.repo.SetupPhaseType
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.common.ext.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools
import connector.PowerBankBleConnector
import app.device.product.PowerBankModel
import prefs.AppSettings
import java.util.zip.CRC32
import kotlin.time.Duration

/**
 * 充电宝设备配网策略的公共基类。
 */
open class BasePowerDeviceSetup(initialDevice: BleScanDevice) : BaseDevicSetupImpl(initialDevice) {

    /**
     * Resolves from this object's own Koin scope when it is a KoinScopeComponent, else from the
     * root scope of its Koin or of the global context; resolution happens once, on first access.
     */
    private val powerServiceLazy: Lazy<PowerBankBleConnector> = lazy(KoinPlatformTools.defaultLazyMode()) {
        val owner: Any = this@BasePowerDeviceSetup
        val koinScope: Scope = if (owner is KoinComponent) {
            if (owner is KoinScopeComponent) owner.scope else owner.getKoin().scopeRegistry.rootScope
        } else {
            GlobalContext.get().scopeRegistry.rootScope
        }
        koinScope.get<PowerBankBleConnector>()
    }

    /**
     * SupervisorJob keeps one failed dispose coroutine from cancelling the others launched here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val phases: List<SetupPhaseType> =
        listOf(SetupPhaseType.ACTIVE, SetupPhaseType.BLE_FIND, SetupPhaseType.CONNECT)

    /**
     * Replaces the base dispose with a log line, leaving the connection open until
     * connectStep.dispose runs.
     */
    final override fun dispose() {
        AppLogger.d(TAG, "dispose: skip default connect dispose, PB610 connection lifecycle is controlled by connectStep.dispose")
    }

    /**
     * Returns ContinuePipeline, so the pipeline proceeds without doing work for this step.
     */
    final override fun createNoOpStep(device: BleScanDevice): PipelineStep =
        PipelineStep.ContinuePipeline

    // 绑定检测：inBindMode 优先，否则将广播中的 bindId 与本机 bindId 的 CRC32 比对判断。
    final override fun createBindCheckStep(): DataLoaderRepository = object : DataLoaderRepository {
        override fun load(): Result<Unit> {
            val canBind = canBindByBroadcast()
            return if (canBind) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Power device is not in bind mode"))
            }
        }
    }

    /**
     * A device already in bind mode passes at once. Otherwise the broadcast bindId must equal the
     * CRC32 of the app bind id as UTF-8 bytes. A null or empty value on either side gives false.
     */
    private fun canBindByBroadcast(): Boolean {
        if (scanDevice.inBindMode) return true
        val bindId = scanDevice.bindId
        val appBindId = GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()
            .getOrCreateAppBindId()
        if (bindId.isNullOrEmpty() || appBindId.isEmpty()) return false
        val crc = CRC32()
        crc.update(appBindId.toByteArray(Charsets.UTF_8))
        // The checksum is formatted as eight zero-padded uppercase hex digits and compared
        // case-insensitively, so a checksum of 0x1A2B matches a broadcast "00001a2b".
        val matched = bindId.equals(String.format("%08X", crc.value), ignoreCase = true)
        AppLogger.d(TAG, "canBindByBroadcast: inBindMode=${scanDevice.inBindMode}, bindIdMatched=${matched}")
        return matched
    }

    final override fun getPhases(): List<SetupPhaseType> {
        return phases
    }

    // ==================== 连接步骤 ====================

    final override fun getConnectRepo(): DeviceLinkRepository = object : DeviceLinkRepository {
        override suspend fun waitForConnected(timeout: Duration): Result<Unit> {
            val macAdress = scanDevice.bleMac
            // This failure returns before disposeDevice, since there is no MAC to release.
            if (macAdress.isBlank()) {
                return Result.failure(Exception("Power device connect fail, mac is empty"))
            }

            val bindId = GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()
                .getOrCreateAppBindId()
            if (bindId.isBlank()) {
                powerServiceLazy.value.disposeDevice(macAdress)
                return Result.failure(Exception("Power device connect fail, bindId is empty"))
            }

            // Only a PowerBankType is accepted; a null or other lookup result releases the session
            // and fails.
            val lookedUpModel = PowerBankModel.PowerBankModelLookup.getModel(scanDevice.productInfo?.serialNo)
            val model = lookedUpModel as? PowerBankModel.PowerBankType
                ?: run {
                    powerServiceLazy.value.disposeDevice(macAdress)
                    return Result.failure(
                        Exception("Power device connect fail, invalid model=${lookedUpModel}")
                    )
                }

            return powerServiceLazy.value.connectAuth(macAdress, model, bindId, false)
        }

        override fun isConnected(): Boolean = powerServiceLazy.value.isConnected(scanDevice.bleMac)

        // Returns before disposeDevice finishes, because the release runs in a coroutine on the
        // object's IO scope.
        override fun dispose() {
            val macAdress = scanDevice.bleMac
            if (macAdress.isBlank()) {
                AppLogger.d(TAG, "connectStep.dispose: skip, mac is empty")
                return
            }
            AppLogger.d(TAG, "connectStep.dispose: dispose PB610 session, mac=$macAdress")
            scope.launchCoroutine {
                powerServiceLazy.value.disposeDevice(macAdress)
            }
        }
    }

    companion object {
        private const val TAG = "BasePowerDeviceSetup"
    }
}
