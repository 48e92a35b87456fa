/*
 * Base for a command server bound to one BLE device session. attachChannel collects raw frames
 * from a channel, passes each through decryptFrame and republishes it on frameFlow. Outgoing data
 * always ends in the abstract writeFrame: send, readFrame and sendWithTimeout only pick the
 * timeout. A collector started at construction watches the session's connection state and resets
 * the current auth strategy when that state is Finished, Dispatch or Paused. initServer runs a
 * pre-check, authentication and a post-step under one mutex. dispose cancels the scope, which ends
 * both collectors.
 */
package com.dratanex.care.domain.channel.ble

import app.navigation.Action
import com.dratanex.device.ble.BleChannel
import com.dratanex.device.ble.BleDeviceSession
import logging.AppLogger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * BLE 命令服务基础抽象类：管理通道接入、入站帧解密转发、
 * 连接断开时重置认证策略，以及串行化的初始化认证流程。
 */
abstract class AbstractBleCmdServer(
    val device: BleDeviceSession,
    val config: BleSessionInfo,
) {
    // 协程与通道管理
    protected val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @Volatile
    var channel: BleChannel? = null
    /**
     * Collector for the current channel; replaced on every attachChannel so only one channel feeds
     * frameFlow.
     */
    var job: Job? = null

    // 认证懒加载参数
    protected val authKeyLazy: Lazy<BleSender> = lazy {
        // Lazy, so the abstract writeFrame is not touched during construction. It is first
        // needed when initServer authenticates.
        BleDeviceDataSender(this)
    }
    /**
     * Created on the first authentication, like the sender, and the same instance is reused by
     * every later initServer call.
     */
    protected val authParamsLazy: Lazy<BleReader> = lazy {
        BleDeviceDataReceiver(this)
    }

    // 帧数据流
    private val incomingFrames = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
    /**
     * No replay, so subscribers see only frames emitted after they subscribe; up to 64 frames are
     * buffered for slow subscribers before emit suspends.
     */
    val frameFlow: SharedFlow<ByteArray> = incomingFrames.asSharedFlow()

    // 连接进入断开类状态时重置认证策略（忽略首个状态）
    init {
        scope.launch {
            device.connectionState.drop(1).collect { state ->
                if (state is Action.Finished ||
                    state is Action.Dispatch ||
                    state is Action.Paused
                ) {
                    // Read once into a local because the getter is open and may return a different
                    // value on each call; null and reset then refer to the same instance.
                    val strategy = authStrategy
                    if (strategy != null) {
                        AppLogger.i(TAG, "[${device.macAddress}] connectionState=$state, reset authStrategy=${strategy::class.java.simpleName}")
                        strategy.reset()
                    }
                }
            }
        }
    }

    // 保证初始化流程串行执行
    private val mutex = Mutex()

    /**
     * 附加 BLE 通道，开始监听数据。
     *
     * 收到的帧先经 [decryptFrame] 处理后再转发到 [incomingFrames]，
     * 解密失败或抛出异常时转发空数组。
     */
    fun attachChannel(channel: BleChannel) {
        this.channel = channel
        // Without this cancel, a second attachChannel would leave two collectors emitting into the
        // same flow.
        job?.cancel()
        job = scope.launch {
            channel.incomingData().collect { rawFrame ->
                val frame = runCatching {
                    val decrypted = decryptFrame(rawFrame)
                    AppLogger.d(TAG, "decryptIncomingFrame: " + (decrypted?.let { "success, size=${it.size}" } ?: "decrypt fail"))
                    decrypted
                }.getOrNull() ?: ByteArray(0)
                // Suspends while the buffer is full, which pauses collection from the channel.
                incomingFrames.emit(frame)
            }
        }
    }

    /** 解密收到的帧数据，默认原样返回；返回 null 表示解密失败。 */
    open fun decryptFrame(raw: ByteArray): ByteArray? {
        // Identity by default; subclasses that encrypt override this.
        return raw
    }

    /** 释放资源 */
    open fun dispose() {
        AppLogger.d(TAG, "[${device.macAddress}] dispose server")
        job?.cancel()
        job = null
        channel = null
        // Also stops the connection-state collector; coroutines launched in this scope afterwards
        // do not run, so the server cannot be reused.
        scope.cancel()
    }

    /** 发送帧并等待响应，默认超时 15 秒。 */
    open suspend fun readFrame(frame: ByteArray, timeout: Duration = 15.seconds): Result<ByteArray> =
        writeFrame(frame, timeout)

    /** 发送帧，子类处理后写入 BLE 通道。 */
    abstract suspend fun writeFrame(frame: ByteArray, timeout: Duration): Result<ByteArray>

    /** Writes data as it is. */
    open suspend fun send(data: ByteArray, timeoutMs: Long): Result<ByteArray> = writeFrame(data, timeoutMs.milliseconds)

    /** Writes data encrypted with the session's key; servers without one refuse. */
    open suspend fun sendEncryptedRaw(data: ByteArray, timeoutMs: Long): Result<ByteArray> =
        Result.failure(UnsupportedOperationException("${javaClass.simpleName} does not support sendEncryptedRaw"))

    /** Writes a frame within the server's request timeout. */
    suspend fun sendWithTimeout(bytes: ByteArray): Result<ByteArray> = writeFrame(bytes, requestTimeout)

    /**
     * Used by sendWithTimeout; subclasses override to change the 15-second default.
     */
    open val requestTimeout: Duration
        get() = 15.seconds

    /**
     * Null means initServer skips authentication and disconnect states reset nothing.
     */
    open val authStrategy: AuthStrategy?
        get() = null

    /**
     * Failure here aborts initServer before any authentication.
     */
    protected open suspend fun onCheckInitServer(): Result<Unit> {
        return Result.success(Unit)
    }

    /**
     * Runs only after authentication has succeeded or been skipped.
     */
    protected open suspend fun onAfterInitServer(): Result<Unit> {
        return Result.success(Unit)
    }

    /**
     * 初始化服务：在互斥锁内依次执行前置检查、认证和后置处理，
     * 任一步失败即返回对应的失败结果。
     */
    suspend fun initServer(): Result<Unit> {
        // Concurrent callers wait and then each run the full sequence again; Mutex is not
        // reentrant, so calling initServer from a hook would deadlock.
        mutex.withLock {
            // step0: 初始化前前置检查
            val check = onCheckInitServer()
            check.onFailure {
                AppLogger.w(TAG, "[${device.macAddress}] initServer: onBeforeInitServer failed, error=${it.message}")
                // Returning from inside withLock exits initServer and still releases the lock.
                return Result.failure(it)
            }
            // step1: 获取认证策略
            val authStrategy = authStrategy
            // step2: 执行认证
            if (authStrategy == null) {
                AppLogger.d(TAG, "[${device.macAddress}] initServer: no authStrategy, skip authenticate")
            } else {
                AppLogger.d(TAG, "[${device.macAddress}] initServer: authenticate start, strategy=${authStrategy::class.java.simpleName}")
                // Reading value creates the sender and reader on first use.
                val res =  authStrategy.authenticate(authKeyLazy.value, authParamsLazy.value)
                res.onFailure {
                    AppLogger.e(TAG, "[${device.macAddress}] initServer: authenticate failed, error=${it.message}", it)
                    return Result.failure(it)
                }
                AppLogger.i(TAG, "[${device.macAddress}] initServer: authenticate success")
            }
            // step3: 初始化后处理
            onAfterInitServer().onFailure {
                AppLogger.w(TAG, "[${device.macAddress}] initServer: onAfterInitServer failed, error=${it.message}")
                return Result.failure(it)
            }
            // step4: 初始化完成
            AppLogger.d(TAG, "[${device.macAddress}] initServer: done")
            return Result.success(Unit)
        }
    }

    companion object {
        /**
         * Shared by log lines from this class, whichever subclass is running.
         */
        private const val TAG = "AbstractBleCmdServer"
    }
}
