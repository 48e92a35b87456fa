/*
 * Keeps one MqttDeviceSession per identity key, and all sessions share the injected
 * MqttAppManager. The convenience overloads build an MqttDeviceIdentity and funnel into
 * createDeviceSession. That method rejects the "dratanex" cloud type and otherwise reuses or
 * creates the session stored under identity.key. Lookups, creation and release take the read lock
 * and rely on the concurrent map. clear takes the write lock, resets every session and switches
 * the repository off for good: afterwards creation throws, while lookups and releases do nothing.
 */
package com.dratanex.device.mqtt

import com.dratanex.device.mqtt.core.MqttAppManager
import logging.AppLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import org.koin.core.annotation.Single

/**
 * 设备会话级 MQTT 仓库。
 *
 * 负责维护各类 MQTT 设备的隔离会话
 */
@Single
class MqttDeviceSessionRepository(
    private val manager: MqttAppManager
) {

    /**
     * This provider throws on every call. Identities with cloudType "dratanex" therefore never get a
     * session, and the factory lambda passed to create is not invoked.
     */
    private val dratanexSessionStrategyProvider: DratanexSessionStrategyProvider =
        DratanexSessionStrategyProvider { throw DratanexMqttFeatureDisabledException() }

    /**
     * Set only by clear and never reset; each operation checks it under the lock before touching
     * sessionMap.
     */
    @Volatile
    private var cleared = false

    /**
     * Keyed by MqttMessageSource.key, e.g. "rtcx|p1/d1"; it must be a concurrent map because
     * creators and releasers change it while holding only the shared read lock.
     */
    private val sessionMap = ConcurrentHashMap<String, MqttDeviceSession>()
    /**
     * The read lock lets sessions be created, looked up and released in parallel, while the write
     * lock in clear waits for all of them, so no session can be added once cleared is true.
     */
    private val rwLock = ReentrantReadWriteLock()

    /** 创建或复用当前仓库内的通用设备会话 */
    fun createDeviceSession(
        adapterKey: String,
        productKey: String,
        deviceName: String,
        sourceType: String? = null,
        sourceId: String = "$productKey/$deviceName",
        messageParams: MqttDeviceMessageParams = MqttDeviceMessageParams(),
    ): MqttDeviceSession = createDeviceSession(
        MqttDeviceIdentity(
            adapterKey = adapterKey,
            productKey = productKey,
            deviceName = deviceName,
            sourceType = sourceType,
            sourceId = sourceId,
        ),
        messageParams = messageParams,
    )

    /** 创建或复用当前仓库内的设备会话 */
    fun createDeviceSession(
        identity: MqttMessageSource,
        messageParams: MqttDeviceMessageParams = MqttDeviceMessageParams(),
    ): MqttDeviceSession {
        // The match trims and ignores case, so " DRATANEX " is also rejected.
        // getOrCreateDratanexDeviceSession uses adapterKey "dratanex", so it always ends up here and
        // throws.
        if (identity.cloudType.trim().equals("dratanex", ignoreCase = true)) {
            // The rejection is logged before the provider throws, so each rejected attempt leaves
            // a log line.
            AppLogger.log(TAG, "Reject ACME MQTT session: ${DratanexMqttFeatureDisabledException.MESSAGE}")
            return dratanexSessionStrategyProvider.create { createDeviceSessionInternal(identity, messageParams) }
        }
        // Any other cloud type, including "rtcx", takes the shared create-or-reuse path.
        return createDeviceSessionInternal(identity, messageParams)
    }

    /** 创建或复用 RTC 设备会话 */
    fun createDratanexDeviceSession(
        productKey: String,
        deviceName: String,
        autoSubscribeDevice: Boolean = true,
        flags: Int = 7,
        timeoutMs: Int = 8000,
        channelType: String = "dratanex.rtc",
        extras: Map<String, String> = emptyMap(),
    ): MqttDeviceSession = getOrCreateDratanexDeviceSession(
        productKey = productKey,
        deviceName = deviceName,
        autoSubscribeDevice = autoSubscribeDevice,
        flags = flags,
        timeoutMs = timeoutMs,
        channelType = channelType,
        extras = extras,
    )

    /** 创建或复用 RTCX 设备会话 */
    fun createRtcxDeviceSession(
        productKey: String,
        deviceName: String,
        iotId: String,
        timeoutMs: Int = 8000,
        extras: Map<String, String> = emptyMap(),
    ): MqttDeviceSession = getOrCreateRtcxDeviceSession(
        productKey = productKey,
        deviceName = deviceName,
        iotId = iotId,
        timeoutMs = timeoutMs,
        extras = extras,
    )

    /** 获取当前设备会话；delete 后允许重新创建 */
    fun getDeviceSession(
        adapterKey: String,
        productKey: String,
        deviceName: String,
        sourceType: String? = null,
        sourceId: String = "$productKey/$deviceName",
    ): MqttDeviceSession? = getDeviceSession(
        MqttDeviceIdentity(
            adapterKey = adapterKey,
            productKey = productKey,
            deviceName = deviceName,
            sourceType = sourceType,
            sourceId = sourceId,
        )
    )

    /** 获取当前设备会话；delete 后允许重新创建 */
    fun getDeviceSession(identity: MqttMessageSource?): MqttDeviceSession? {
        rwLock.read {
            // A null identity and a cleared repository both yield null rather than throwing,
            // unlike creation, which throws once cleared.
            return if (cleared || identity == null) null else sessionMap[identity.key]
        }
    }

    /** 获取或创建 RTC 设备会话 */
    fun getOrCreateDratanexDeviceSession(
        productKey: String,
        deviceName: String,
        autoSubscribeDevice: Boolean = true,
        flags: Int = 7,
        timeoutMs: Int = 8000,
        channelType: String = "dratanex.rtc",
        extras: Map<String, String> = emptyMap(),
    ): MqttDeviceSession = createDeviceSession(
        adapterKey = "dratanex",
        productKey = productKey,
        deviceName = deviceName,
        sourceType = "dratanex.device",
        sourceId = "$productKey/$deviceName",
        messageParams = MqttDeviceMessageParams(
            flags = flags,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = extras,
            cloudType = "dratanex",
            autoSubscribeDevice = autoSubscribeDevice,
        )
    )

    /** 获取或创建 RTCX 设备会话 */
    fun getOrCreateRtcxDeviceSession(
        productKey: String,
        deviceName: String,
        iotId: String,
        timeoutMs: Int = 8000,
        extras: Map<String, String> = emptyMap(),
    ): MqttDeviceSession = createDeviceSession(
        adapterKey = "rtcx",
        productKey = productKey,
        deviceName = deviceName,
        sourceType = "rtcx.device",
        sourceId = iotId,
        messageParams = MqttDeviceMessageParams(
            timeoutMs = timeoutMs,
            extras = extras,
            cloudType = "rtcx",
        )
    )

    /**
     * 根据仍在活跃列表中的设备身份，释放已失效的设备会话。
     */
    fun checkDeviceReleased(activeDevices: Collection<MqttMessageSource>) {
        // Every session whose key is missing from the active identities is released, so an empty
        // collection releases all sessions.
        rwLock.read {
            if (cleared) return
            val activeKeys = HashSet<String>()
            activeDevices.forEach { activeKeys.add(it.key) }
            val activeIterator = sessionMap.keys.filter { it !in activeKeys }
            // releaseDevice takes the read lock again; read locks are reentrant, so this nested
            // acquisition does not block.
            activeIterator.forEach { key ->
                releaseDevice(key)
            }
        }
    }

    /** 释放指定设备会话，后续可按需重新创建。 */
    fun releaseDevice(identity: MqttMessageSource) {
        releaseDevice(identity.key)
    }

    /** 释放指定设备会话，后续可按需重新创建 */
    fun releaseDevice(
        adapterKey: String,
        productKey: String,
        deviceName: String,
        sourceId: String = "$productKey/$deviceName",
    ) {
        // Rebuilds the "adapterKey|sourceId" key. RTCX sessions use iotId as sourceId, so the
        // default misses them: ("rtcx", "p", "d") gives "rtcx|p/d", not "rtcx|" plus the iotId.
        releaseDevice("$adapterKey|$sourceId")
    }

    private fun releaseDevice(key: String) {
        rwLock.read {
            if (cleared) return
            // Unknown keys are ignored silently; only a session actually removed is reset and
            // logged.
            sessionMap.remove(key)?.let { removed ->
                removed.reset()
                AppLogger.log(TAG, "Released MQTT device session: $key")
            }
        }
    }

    private fun createDeviceSessionInternal(
        identity: MqttMessageSource,
        messageParams: MqttDeviceMessageParams,
    ): MqttDeviceSession {
        rwLock.read {
            // Creation after clear throws instead of returning null, since a session made now
            // would never be reset by clear.
            if (cleared) {
                throw IllegalStateException("MqttDeviceSessionRepository already cleared")
            }
            // The caller's remaining parameters still replace the existing session's through
            // applyParams, and the same instance is returned.
            sessionMap[identity.key]?.let { existing ->
                // 已存在的会话不再自动订阅设备
                existing.applyParams(messageParams.copy(autoSubscribeDevice = false))
                return existing
            }
            // computeIfAbsent makes two racing first callers share one MqttDeviceSession; only the
            // winning factory runs and logs.
            val session = sessionMap.computeIfAbsent(identity.key) {
                val created = MqttDeviceSession(
                    identity = identity,
                    manager = manager,
                    messageParams = messageParams,
                )
                AppLogger.log(TAG, "Created MQTT device session: ${identity.key}")
                created
            }
            // Applies the full params, including the caller's autoSubscribeDevice, even when
            // another thread's factory created the session.
            session.applyParams(messageParams)
            return session
        }
    }

    /** 重置并移除全部设备会话，并将仓库标记为已清理。 */
    fun clear() {
        // Blocks until in-flight creates, lookups and releases finish, and keeps new ones out
        // while sessions are reset.
        rwLock.write {
            // A second clear returns at once; the repository cannot be reopened.
            if (cleared) return
            cleared = true
            // Later release calls skip these sessions, because cleared is already true.
            sessionMap.values.forEach { it.reset() }
            sessionMap.clear()
            AppLogger.log(TAG, "MQTT device session repository cleared")
        }
    }

    companion object {
        private const val TAG = "MqttDeviceSessionRepository"
    }
}
