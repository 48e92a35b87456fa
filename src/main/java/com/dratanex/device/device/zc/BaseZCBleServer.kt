/*
 * Runs request/response commands against a BLE module that speaks a framed protocol, encrypting
 * payloads through the session's authStrategy and reading replies from frameFlow. Most commands
 * follow one path: buildPacket or buildZeroPayloadPacket, then requestEncrypted encrypts the
 * payload, doRequest switches to the IO dispatcher, and requestScope subscribes to frameFlow
 * before sending so that an early reply is still seen. Wi-Fi provisioning takes its own path.
 * postWifi assembles length-prefixed fields, and postWifiScope starts handleWifiConfigResponse
 * before sendWifiPacket runs. The transform then waits for a PostWifi acknowledgement followed by
 * NotifyWifiConnectSuc. The frame hooks writeFrame, readFrame and decryptFrame connect the base
 * class to plain sends, encrypted sends and validated decryption. Identity comes from the injected
 * AuthManager and AppSettings.
 */
package com.dratanex.device.device.zc

import app.auth.AuthManager
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.AuthStrategy
import com.dratanex.care.domain.channel.ble.BleSessionInfo
import com.dratanex.care.domain.model.RTCXLicenseSignature
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.device.util.CrcTables
import formatting.BytesFormatter
import logging.AppLogger
import compose.ota.OtaParams
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import prefs.AppSettings
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.Locale
import com.dratanex.common.ext.asyncCoroutine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.auth.zc.ZCAesAuthStrategy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Duration.Companion.milliseconds

/**
 * ZC 协议 BLE Server 基类。
 *
 * 核心职责：
 * 1. 下发用户 ID（WriteUserId）并解析模块应答
 * 2. 提供加密请求能力（requestEncrypted / sendEncryptedRaw）
 */
abstract class BaseZCBleServer(
    device: BleDeviceSession,
    channelConfig: BleSessionInfo
) : AbstractBleCmdServer(device, channelConfig), ZCTimeoutWaiter, KoinComponent {

    /**
     * Instance log tag; it holds the same text as the companion TAG used in requestScope and the
     * Wi-Fi transform.
     */
    private val tag = "BaseZCBleServer"
    /**
     * Resolved lazily through Koin on first use; it decides between tourist and logged-in identity
     * and supplies userId.
     */
    private val userSession by inject<AuthManager>()
    /**
     * Supplies the app bind id, which is the identity fallback whenever no user id is available.
     */
    private val appBindIdProvider by inject<AppSettings>()


    /**
     * 发送 UserId 并等待模块确认。
     *
     * @param isVerify 是否为校验模式
     * @param timeout  等待超时
     * @return 确认结果
     */
    override suspend fun awaitAck(isVerify: Boolean, timeout: Duration): Result<Boolean> {
        // Delegates entirely to sendUserId, so a subclass overriding sendUserId also changes how
        // the acknowledgement is obtained.
        val boolean = sendUserId(isVerify, timeout)
        return boolean
    }

    open suspend fun sendUserId(isVerify: Boolean, timeout: Duration): Result<Boolean> {
        // A tourist login always sends the app bind id. A logged-in user sends userId, falling
        // back to the bind id when userId is null.
        val isTourist = userSession.isTouristLogin
        val userIdBytes = if (isTourist) {
            appBindIdProvider.getOrCreateAppBindId().toByteArray(StandardCharsets.UTF_8)
        } else {
            val userId = userSession.userId
            userId?.toByteArray(StandardCharsets.UTF_8)
                ?: appBindIdProvider.getOrCreateAppBindId().toByteArray(StandardCharsets.UTF_8)
        }
        AppLogger.log(tag, "sendUserId: isVerify=$isVerify, isTourist=$isTourist, userId=${String(userIdBytes)}, timeout=$timeout")
        // The first byte is 0 in verify mode and 1 otherwise, followed by the UTF-8 id. For
        // example, verify mode with id "ab" gives [0x00, 0x61, 0x62].
        val payload = byteArrayOf((if (isVerify) 0 else 1).toByte(), *userIdBytes)
        val cmd = buildPacket(ZCProtocolSof.Setting, ZCProtocolCmd.WriteUserId, payload)
        val result = requestEncrypted(cmd, timeout, true)
        if (result.isSuccess) {
            val respPacket = result.getOrThrow()
            // The first response byte is masked to 0..255. Null or empty data yields null, which
            // is reported as false rather than as a failure.
            val status = respPacket.data?.getOrNull(0)?.toInt()?.and(0xFF)
            val boundStatus = status == 0
            AppLogger.log(tag, "sendUserId: result=$boundStatus")
            return Result.success(boundStatus)
        }
        // A failed request keeps its original exception; success always carries a Boolean, even
        // when the module returned no status byte.
        return Result.failure(result.exceptionOrNull()!!)
    }

    /**
     * Only the low 8 bits of the size are stored. For example, a 300-byte field writes the prefix
     * 0x2C and is followed by all 300 bytes.
     */
    private fun writeLengthPrefixed(out: ByteArrayOutputStream, data: ByteArray) {
        out.write(data.size and 0xFF)
        out.write(data)
    }

    // =========================================================================
    // 请求报文构建
    // =========================================================================

    fun buildPacket(
        sof: ZCProtocolSof,
        cmd: ZCProtocolCmd,
        data: ByteArray
    ): ZCProtoclCmdPacket {
        // Produces a plain packet; encryption happens later in requestEncrypted or sendWifiPacket,
        // not here.
        return ZCProtoclCmdPacket(sof, cmd, data)
    }

    /**
     * Query commands carry a single 0x00 byte instead of an empty array, so the payload length in
     * the frame is never zero.
     */
    private fun buildZeroPayloadPacket(sof: ZCProtocolSof, cmd: ZCProtocolCmd): ZCProtoclCmdPacket {
        return buildPacket(sof, cmd, byteArrayOf(0))
    }


    /**
     * 获取设备序列号。
     *
     * @return 设备 SN 字符串
     */
    open suspend fun getDeviceSN(timeout: Duration): Result<String> {
        // The whole response payload is decoded as UTF-8. Null data gives an empty string and
        // still counts as success.
        val cmd = buildZeroPayloadPacket(ZCProtocolSof.Query, ZCProtocolCmd.GetSN)
        val result = requestEncrypted(cmd, timeout, true)
        if (result.isSuccess) {
            val respPacket = result.getOrThrow()
            val snString = respPacket.data?.toString(StandardCharsets.UTF_8) ?: ""
            return Result.success(snString)
        }
        return Result.failure(result.exceptionOrNull()!!)
    }


    /**
     * 获取 RTCX License 签名。
     *
     * @return RTCX License 签名信息
     */
    open suspend fun getRTCXLicenseSign(timeout: Duration = requestTimeout): Result<RTCXLicenseSignature> {
        // Requests the signature block and slices it at fixed offsets into the
        // RTCXLicenseSignature fields.
        val cmd = buildZeroPayloadPacket(ZCProtocolSof.Query, ZCProtocolCmd.GetRtcxLicenseSignature)
        val result = requestEncrypted(cmd, timeout, true)
        if (result.isSuccess) {
            val respPacket = result.getOrThrow()
            var mac = ByteArray(17)
            var feature = ByteArray(4)
            var challenge = ByteArray(16)
            var encrypt = ByteArray(0)
            var temPub = ByteArray(0)
            var pub = ByteArray(0)
            var fixedLengthHex = ""

            // When the response has no data, the defaults stay in place: zero-filled arrays and an
            // empty hex string. The result is still a success.
            respPacket.data?.let { data ->
                require(data.size >= 52) { "数据长度不足，至少需要52字节" }

                AppLogger.log(tag, "parseRTCXLicenseSign: data=${BytesFormatter.format(data)}")

                // Fixed layout: bytes 0..16, 17..20, 21..36, 37..46 and 47..52, then a length byte
                // at index 53 for the variable-length block that follows.
                mac = data.sliceArray(0..16) // length: 17 byte
                feature = data.sliceArray(17..20) // length: 4 byte
                challenge = data.sliceArray(21..36) // length: 16 byte
                val fixedLength = data.sliceArray(37..46) // length: 10 byte
                fixedLengthHex = fixedLength.joinToString("") { "%02x".format(it) }
                encrypt = data.sliceArray(47..52) // length: 6 byte
                val tempPublicLen = data[53].toInt() // index 53 tempPublicLen
                // Example: tempPublicLen 3 places temPub at 54..56, publicLen at index 57, and pub
                // at 58..57+publicLen.
                temPub = data.sliceArray(54..(53 + tempPublicLen)) // length: tempPublicLen byte
                val publicLen = data[54 + tempPublicLen].toInt() // index publicLen
                pub = data.sliceArray((54 + tempPublicLen + 1)..(54 + tempPublicLen + publicLen)) // length: publicLen byte
            }
            // sign is the 6 encrypt bytes as uppercase hex, timestamp is the lowercase hex of the
            // 10 fixed bytes, and the other fields are UTF-8 decodes of their slices.
            return Result.success(
                RTCXLicenseSignature(
                    mac = mac.toString(StandardCharsets.UTF_8),
                    productModel = feature.toString(StandardCharsets.UTF_8),
                    nonce = challenge.toString(StandardCharsets.UTF_8),
                    sign = encrypt.joinToString("") { "%02x".format(it) }
                        .uppercase(Locale.ROOT),
                    version = temPub.toString(StandardCharsets.UTF_8),
                    sn = pub.toString(StandardCharsets.UTF_8),
                    timestamp = fixedLengthHex
                )
            )
        }
        return Result.failure(result.exceptionOrNull()!!)
    }

    /**
     * 获取 Wi-Fi 列表。
     *
     * @return Wi-Fi 热点列表
     */
    open suspend fun getWifiList(timeout: Duration): Result<ArrayList<WifiInfo>> {
        // Parsing runs in two passes. The first pass checks that the declared entries exactly fill
        // the payload, and the second pass builds WifiInfo objects.
        val wifiList = arrayListOf<WifiInfo>()
        val cmd = buildZeroPayloadPacket(ZCProtocolSof.Query, ZCProtocolCmd.GetWifiList)
        val result = requestEncrypted(cmd, timeout, true)
        if (result.isSuccess) {
            val respPacket = result.getOrThrow()
            respPacket.data?.let { data ->
                val validLength = if (data.isNotEmpty()) {
                    val count = data[0].toInt() and 0xFF
                    var offset = 1
                    var valid = true
                    for (i in 0 until count) {
                        if (offset >= data.size) {
                            valid = false
                            break
                        }
                        val ssidLen = data[offset].toInt() and 0xFF
                        offset += 1 + ssidLen + 2
                        if (offset > data.size) {
                            valid = false
                            break
                        }
                    }
                    if (valid && offset == data.size) data.size else -1
                } else -1
                // The bounds checks inside repeat the first pass, so after validation they only
                // guard the arithmetic. Any failure is returned through run rather than thrown.
                val parseResult = run {
                    if (validLength == -1) {
                        return@run Result.failure(IllegalArgumentException("wifi data invalid "))
                    }
                    val wifis = mutableListOf<WifiInfo>()
                    // A count of 0 with a valid one-byte payload returns an empty list as success.
                    val count = data[0].toInt() and 0xFF
                    if (count != 0) {
                        var offset = 1  // 跳过开头的数量字节

                        for (i in 0 until count) {
                            // 1. 获取SSID长度（1字节）
                            if (offset >= data.size) {
                                println("错误：解析第${i + 1}个WiFi时，没有足够的字节获取SSID长度")
                                return@run Result.failure(IllegalArgumentException("parse wifi data error "))
                            }
                            val ssidLength = data[offset].toInt() and 0xFF
                            offset += 1

                            // 2. 获取SSID（ssidLength字节）
                            if (offset + ssidLength + 2 > data.size) {
                                println("错误：解析第${i + 1}个WiFi时，字节数组长度不足")
                                return@run Result.failure(IllegalArgumentException("parse wifi data error "))
                            }
                            val ssid =
                                data.copyOfRange(offset, offset + ssidLength).toString(StandardCharsets.UTF_8)
                            offset += ssidLength

                            // 3. 获取强度rssi（1字节）
                            val level = data[offset].toInt()
                            offset += 1

                            // 4. 获取是否加密标识（1字节）
                            val isPass = data[offset].toInt() == 1  // 1表示加密，0表示不加密
                            offset += 1

                            wifis.add(
                                WifiInfo(
                                    ssid = ssid,
                                    rssi = level,
                                    isLock = isPass
                                )
                            )
                        }

                        // 验证是否还有剩余字节（如果有，可能数据格式错误）
                        if (offset != data.size) {
                            println("警告：字节数组中存在未解析的额外数据")
                        }
                        Result.success(wifis)
                    } else {
                        Result.success(wifis)
                    }
                }

                // A parse failure propagates as the method's failure. Null response data skips
                // parsing entirely and returns an empty list as success.
                parseResult.exceptionOrNull()?.let { return Result.failure(it) }
                parseResult.getOrNull()?.let { parseWifiList ->
                    AppLogger.warn(tag, "parseWifiList: data=$parseWifiList")
                    wifiList.addAll(parseWifiList)
                }
            }
            return Result.success(wifiList)
        }
        return Result.failure(result.exceptionOrNull()!!)
    }

    /**
     * 处理 Wi-Fi 连接结果回复。
     */
    open suspend fun handleWifiConfigResponse(timeout: Duration): Result<Boolean> {
        // The whole wait, including every frame that is skipped along the way, is bounded by
        // timeout. A fresh BooleanRef means the PostWifi acknowledgement is counted once per call.
        val waitTimeout = withTimeoutOrNull(timeout)  {
            if (channel == null) {
                return@withTimeoutOrNull Result.failure(IllegalStateException("Channel not attached"))
            }
            // Maps a successful Unit to true; a failure from the transform passes through
            // unchanged.
            collectWifiConfigResponse(Ref.BooleanRef()).map { true }
        }
        if (waitTimeout == null) {
            // withTimeoutOrNull gives null only on timeout. Channel-missing and transform results
            // come back as a non-null Result.
            return Result.failure(Exception("Wi-Fi连接失败: 等待连接结果超时"))
        }
        return waitTimeout
    }

    open suspend fun postRTCXLicense(
        encryptData: String,
        tempPublicKey: String,
        nonce: String,
        timeout: Duration = requestTimeout
    ): Result<Unit> {
        return try {
            // Each field is prefixed by one byte taken from String.length masked to 8 bits, then
            // its UTF-8 bytes, in the order encryptData, tempPublicKey, nonce.
            val payloadBytes = byteArrayOf(
                (encryptData.length and 0xFF).toByte(),
                *encryptData.toByteArray(StandardCharsets.UTF_8),
                (tempPublicKey.length and 0xFF).toByte(),
                *tempPublicKey.toByteArray(StandardCharsets.UTF_8),
                (nonce.length and 0xFF).toByte(),
                *nonce.toByteArray(StandardCharsets.UTF_8)
            ) // 生成ByteArray
            val requestCmd = buildPacket(
                ZCProtocolSof.Setting,
                ZCProtocolCmd.PostRtcxLicense,
                payloadBytes
            )
            // getOrThrow inside the try turns any request failure into a thrown exception, which
            // the catch below returns as Result.failure.
            val respCmd = requestEncrypted(requestCmd, timeout, true).getOrThrow()
            AppLogger.log(tag, "postRTCXLicense: RTCX结果=$respCmd")
            val data = respCmd.data
            // Success requires a first response byte of exactly 0. Null or empty data counts as a
            // bind failure.
            val r = (null != data && data.isNotEmpty() && data[0].toInt() == 0)
            if (r) {
                AppLogger.log(tag, "postRTCXLicense success")
                Result.success(Unit)
            } else {
                AppLogger.log(tag, "postRTCXLicense fail")
                Result.failure(Exception("RTCX bind fail"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }

    }

    /**
     * 向模块写入 Wi-Fi 信息（SSID / 密码 / 绑定域名）。
     *
     * @param wifiInfo   Wi-Fi 信息
     * @param otaParams  OTA 参数（可为空）
     * @return 发送结果
     */
    open suspend fun postWifi(wifiInfo: WifiInfo, otaParams: OtaParams?): Result<Unit> {
        // The 60-second requestTimeout bounds both the send and the wait for the Wi-Fi connection
        // result.
        val timeout = requestTimeout

        // AuthManager is resolved from the component's own scope when it is a KoinScopeComponent,
        // otherwise from Koin's root scope.
        val scope: Scope = if (this is KoinComponent) {
            if (this is KoinScopeComponent) this.scope else getKoin().scopeRegistry.rootScope
        } else {
            GlobalContext.get().scopeRegistry.rootScope
        }
        // A missing domain becomes an empty string, which is written as a zero-length field.
        val rtcxSigDomain = scope.get<AuthManager>().rtcxSigDomain ?: ""
        AppLogger.log("BaseZCBleServer", "rtcxSigDomain：[${rtcxSigDomain}]")
        val ssidBytes = wifiInfo.ssid.toByteArray(StandardCharsets.UTF_8)
        val passwordBytes = wifiInfo.getPasswordStr().toByteArray(StandardCharsets.UTF_8)
        val bindDomainBytes = rtcxSigDomain.toByteArray(StandardCharsets.UTF_8)
        // Layout: SSID, password and domain, each length-prefixed, then 0x01, then optional host
        // and otaUri, then 0x00. Example: SSID "ab" with empty password and domain and no OTA
        // gives [2, 'a', 'b', 0, 0, 1, 0].
        val bindInfo = ByteArrayOutputStream()
        writeLengthPrefixed(bindInfo, ssidBytes)
        writeLengthPrefixed(bindInfo, passwordBytes)
        writeLengthPrefixed(bindInfo, bindDomainBytes)
        bindInfo.write(0x01)
        otaParams?.let { params ->
            AppLogger.log("BaseZCBleServer", "Wifi bind info：[${otaParams}]")
            writeLengthPrefixed(bindInfo, params.dratanexHost.toByteArray(StandardCharsets.UTF_8))
            writeLengthPrefixed(bindInfo, params.otaUri.toByteArray(StandardCharsets.UTF_8))
        }
        bindInfo.write(0x00)
        val data = bindInfo.toByteArray()
        AppLogger.log(tag, "postWifi: 发送Wi-Fi信息, 原始报文隐藏, size=${data.size}")
        // Provisioning runs on the IO dispatcher; the timeout is passed in as milliseconds.
        return withContext(Dispatchers.IO) {
            postWifiScope(timeout.inWholeMilliseconds, data)
        }
    }

    // =========================================================================
    // 加密请求能力
    // =========================================================================

    /**
     * 发送原始字节（不加密，直接写通道）。
     */
    open suspend fun send(data: ByteArray, timeout: Duration): Result<ByteArray> {
        // Writes bytes unencrypted at offset 0. A null channel throws instead of returning a
        // failure.
        val ch = channel ?: throw IllegalStateException("Channel not attached, session may be disconnected")
        return ch.doWrite(data, 0, timeout.inWholeMilliseconds)
    }

    /**
     * 加密发出帧 (sendEncryptedRaw 使用).
     *
     * @param frame raw [sof, cmd, 2B len, ...payload, 2B CRC], length = 6 + N
     * @return 加密后的完整帧 [sof, cmd, 2B len, ...encrypted, 2B CRC]; 加密失败返回原帧
     */
    private fun encryptOutgoingFrame(frame: ByteArray): ByteArray {
        // Frames pass through unchanged when they are shorter than 6 bytes, are GetRandom
        // negotiation frames, have a declared length that does not match the frame size, or have
        // an empty payload.
        if (frame.size < 6) return frame
        val cmd = frame[1]
        if (cmd == ZCProtocolCmd.GetRandom.cmd.toByte()) return frame
        // The length is big-endian in bytes 2..3. For example, 0x00 0x05 means 5, so the frame
        // must be 4 + 5 + 2 = 11 bytes.
        val payloadLen = ((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF)
        if (frame.size != 4 + payloadLen + 2 || payloadLen == 0) return frame

        val sof = frame[0]
        val cmdByte = frame[1]
        val plainPayload = frame.copyOfRange(4, 4 + payloadLen)
        // With no authStrategy the payload stays plain, but the frame is still rebuilt with a
        // fresh CRC. If encryption throws, the original frame is sent as is.
        val encrypted = runCatching { authStrategy?.encrypt(plainPayload) ?: plainPayload }
            .onFailure { AppLogger.error(tag, "encryptOutgoingFrame: encrypt payload failed, send plaintext") }
            .getOrNull() ?: return frame
        // The frame is rebuilt because the ciphertext length can differ from the plaintext, so
        // both the length field and the CRC must be recomputed.
        return buildFrame(sof, cmdByte, encrypted)
    }

    /**
     * 解密收到帧.
     *
     * @return 解密后的合法帧; 包校验失败返回 null; 解密失败返回 ByteArray(0).
     */
    private fun decryptIncomingFrame(frame: ByteArray): ByteArray? {
        // Uses the same pass-through rules as encryptOutgoingFrame, so short, GetRandom,
        // mismatched and empty-payload frames are returned as received.
        if (frame.size < 6) return frame
        val cmd = frame[1]
        if (cmd == ZCProtocolCmd.GetRandom.cmd.toByte()) return frame  // 协商响应不加密
        val payloadLen = ((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF)
        if (frame.size != 4 + payloadLen + 2 || payloadLen == 0) return frame

        // 帧合法性校验
        if (!ZCProtoclRespPacket.isValid(frame, null)) return null

        val sof = frame[0]
        val cmdByte = frame[1]
        frame.copyOfRange(frame.size - 2, frame.size) // trailing CRC (保留信息, 帧内未消费)
        val encryptedPayload = frame.copyOfRange(4, 4 + payloadLen)
        // A decrypt failure returns an empty array, which callers can tell apart from the null
        // returned for an invalid frame.
        val plainPayload = runCatching { authStrategy?.decrypt(encryptedPayload) ?: encryptedPayload }
            .onFailure { AppLogger.error(tag, "decryptIncomingFrame: decrypt payload failed, drop frame") }
            .getOrNull() ?: return ByteArray(0)
        return buildFrame(sof, cmdByte, plainPayload)
    }

    /** 组装完整帧 [sof, cmd, 2B len, ...payload, 2B CRC]. */
    private fun buildFrame(sof: Byte, cmd: Byte, payload: ByteArray): ByteArray {
        val length = payload.size
        // Allocates 4 header bytes plus the payload; the 2 CRC bytes are appended in a second
        // buffer.
        val buffer = ByteBuffer.allocate(length + 4)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.put(sof)
        buffer.put(cmd)
        // The payload size is written as a big-endian 16-bit length.
        buffer.putShort(length.toShort())
        buffer.put(payload)
        val frame = buffer.array()
        // CRC16 查表计算
        var crcHigh = 0xFF
        var crcLow = 0xFF
        for (b in frame) {
            val index = crcHigh xor (b.toInt() and 0xFF)
            crcHigh = crcLow xor (CrcTables.crcHi[index].toInt() and 0xFF)
            crcLow = CrcTables.crcLo[index].toInt() and 0xFF
        }
        val withCrc = ByteBuffer.allocate(frame.size + 2)
        withCrc.order(ByteOrder.BIG_ENDIAN)
        withCrc.put(frame)
        withCrc.putShort(((crcHigh shl 8) or crcLow).toShort())
        return withCrc.array()
    }

    /** 加密出站帧并写入通道, 成功时返回实际发送的字节. */
    open suspend fun sendEncryptedRaw(data: ByteArray, offset: Int, timeout: Duration): Result<ByteArray> {
        // Encrypts through encryptOutgoingFrame, so the pass-through cases send the original
        // bytes.
        var frame = data
        val encrypted = encryptOutgoingFrame(frame)
        AppLogger.log(tag, ": plainSize=${frame.size}, cipherSize=${encrypted.size}, encryptedData=${BytesFormatter.format(encrypted)}")
        // A null channel throws IllegalStateException instead of returning a failure.
        val writeResult = channel ?.doWrite(encrypted, offset, timeout.inWholeMilliseconds)
            ?: throw IllegalStateException("Channel not attached, session may be disconnected")
        writeResult.exceptionOrNull()?.let {
            AppLogger.error(tag, "sendEncryptedRaw: write failed, error=${it.message}", null)
        }
        // On success it returns the bytes actually written, which are the encrypted frame and not
        // the input.
        return if (writeResult.isSuccess) Result.success(encrypted) else Result.failure(writeResult.exceptionOrNull()!!)
    }

    /**
     * writeFrame sends plain bytes, while readFrame sends encrypted bytes and passes offset 3 to
     * doWrite.
     */
    final override suspend fun writeFrame(data: ByteArray, timeout: Duration): Result<ByteArray> =
        send(data, timeout)

    /** 解密收到的响应帧. */
    final override fun decryptFrame(frame: ByteArray): ByteArray? = decryptIncomingFrame(frame)

    /** 以加密方式发送原始帧. */
    final override suspend fun readFrame(data: ByteArray, timeout: Duration): Result<ByteArray> =
        sendEncryptedRaw(data, 3, timeout)

    // =========================================================================
    // 统一收发请求 — doRequest / requestEncrypted
    // =========================================================================
    /**
     * 统一"收发"接口。写一个 [ZCProtoclCmdPacket] 到模块, 同步等待其应答。
     *
     * @param packet       待发送的 [ZCProtoclCmdPacket] 请求 (已携带 sof/cmd/data).
     * @param timeout      应答接收超时.
     * @param checkResponse 是否期望模块应答.
     */
    suspend fun doRequest(
        packet: ZCProtoclCmdPacket,
        timeout: Duration,
        checkResponse: Boolean
    ): Result<ZCProtoclRespPacket> {
        // Logs the packet before sending and the Result after it returns.
        AppLogger.log(tag, "doRequest: cmd=$packet, checkCmd=$checkResponse")
        // Runs on the IO dispatcher with no extra filter, so with checkResponse any valid frame
        // for the same command completes the wait.
        val result = withContext(Dispatchers.IO) {
            requestScope(timeout.inWholeMilliseconds, checkResponse, packet, null)
        }
        AppLogger.log(tag, "doRequest: cmd=$packet, result=$result")
        return result
    }

    /**
     * This 60-second value is the default for getRTCXLicenseSign and postRTCXLicense, and postWifi
     * also uses it.
     */
    override val requestTimeout: Duration get() = 60.toDuration(DurationUnit.SECONDS)

    /**
     * Encrypts data using the current authorization session (if any). If no strategy is available,
     * the original data is returned.
     */
    suspend fun requestEncrypted(packet: ZCProtoclCmdPacket, timeout: Duration, checkResponse: Boolean): Result<ZCProtoclRespPacket> {
        // 加密载荷单独处理
        val encryptedData = packet.data?.let { data -> authStrategy?.encrypt(data) ?: data }
        // Only the payload is encrypted; sof and cmd stay in plaintext. Null data stays null, and
        // with no authStrategy the plaintext payload is sent.
        return doRequest(packet.copy(data = encryptedData), timeout, checkResponse)
    }

    // region request scope: send a command and await its filtered response


    internal suspend fun requestScope(
        timeoutMillis: Long,
        checkCmd: Boolean,
        cmd: ZCProtoclCmdPacket,
        filter: ((ZCProtoclRespPacket) -> Boolean)?,
    ): Result<ZCProtoclRespPacket> = coroutineScope {
        // The response collector is started before the command is sent: it runs undispatched up to
        // its wait on frameFlow, so it is subscribed before a fast reply can be emitted and lost.
        val responseJob = async(start = CoroutineStart.UNDISPATCHED) {
            // Times out with the failure message "读取超时或失败" when no accepted frame arrives within
            // timeoutMillis.
            withTimeoutOrNull(timeoutMillis) {
                try {
                    Result.success(
                        frameFlow.filter { data ->
                            if (!ZCProtoclRespPacket.isValid(data, if (checkCmd) cmd.cmd else null)) {
                                return@filter false
                            }
                            ZCProtoclRespPacket.parse(data)
                                .onFailure {
                                    AppLogger.i(TAG, "doRequest: parse failed, data=${BytesFormatter.format(data)}, error=$it", null)
                                }.getOrThrow().run {
                                    // For a success response the optional filter decides.
                                    // Non-success responses are always accepted, so a device error
                                    // ends the wait at once. A parse failure throws and is caught
                                    // as a failure below.
                                    if (isSuccess) (filter?.invoke(this) ?: true) else true
                                }
                        }.first().let { data ->
                            ZCProtoclRespPacket.parse(data)
                                .onFailure {
                                    AppLogger.i(TAG, "doRequest: parse failed, data=${BytesFormatter.format(data)}, error=$it", null)
                                }.getOrThrow()
                        }
                    )
                } catch (e: Exception) {
                    Result.failure(e)
                }
            } ?: Result.failure<ZCProtoclRespPacket>(Exception("读取超时或失败"))
        }

        // The send starts only after the collector above is subscribed; its Result is cast to
        // Result<*> before being inspected.
        val sendJob = asyncCoroutine {
            sendWithTimeout(cmd.toBytes()).map { }
        }

        val sendResult = sendJob.await() as Result<*>
        // A send failure cancels the response wait and returns the send error; otherwise the call
        // waits for the response Result.
        return@coroutineScope if (sendResult.isFailure) {
            responseJob.cancel()
            Result.failure(sendResult.exceptionOrNull() ?: Exception("Failed to send request"))
        } else {
            responseJob.await()
        }
    }
    // endregion

    // region factory reset and Wi-Fi posting


    /**
     * 重置为出厂设置
     * @return Result<Unit> 成功/失败
     */
    open suspend fun resetFactory(): Result<Unit> {
        // The payload is a single 0 byte, and the device gets 10 seconds to answer.
        val random = 0
        val reqData = byteArrayOf(random.toByte())
        val reqPacket = buildPacket(
            sof = ZCProtocolSof.Setting,
            cmd = ZCProtocolCmd.ResetFactory,
            data = reqData
        )
        
        val timeout = 10.toDuration(DurationUnit.SECONDS)
        // Success here means that a frame with this command arrived. Whether the response packet
        // itself reports success is not checked.
        return requestEncrypted(
            packet = reqPacket,
            timeout = timeout,
            checkResponse = true
        ).map {
            AppLogger.info(tag, "resetFactory: 重置完成")
        }
    }

    /**
     * 配网请求（带 Scope）
     */
    private suspend fun postWifiScope(
        timeout: Long,
        reqData: ByteArray
    ): Result<Unit> = coroutineScope {
        // The response wait starts before the send: frameFlow replays nothing, so a fast reply
        // would otherwise be lost.
        val response = async(start = CoroutineStart.UNDISPATCHED) { handleWifiConfigResponse(timeout.milliseconds) }
        // The response collector is already subscribed because it starts undispatched. It receives
        // the same timeout as the overall provisioning.
        val sendDeferred = asyncCoroutine { sendWifiPacket(reqData) }

        (sendDeferred.await() as Result<*>).onFailure { error ->
            response.cancel()
            // A send failure cancels the waiting collector and wraps the error message in a new
            // exception.
            AppLogger.error(tag, "postWifi: 发送Wi-Fi命令失败, error=${error.message}")
            return@coroutineScope Result.failure(Exception("发送Wi-Fi命令失败: ${error.message}"))
        }

        // 等待 Wi-Fi 配置响应帧
        response.await().map { }
    }

    /**
     * 从帧流中等待第一个 Wi-Fi 配置结果
     */
    private suspend fun collectWifiConfigResponse(
        postWifiReceived: Ref.BooleanRef
    ): Result<Unit> =
        handleWifiConfigTransform(frameFlow, postWifiReceived).first()


    /**
     * Encrypts the whole Wi-Fi payload through NativeCryptoEngine using the strategy's session
     * handle instead of authStrategy.encrypt.
     */
    private suspend fun sendWifiPacket(reqData: ByteArray): Result<Unit> {
        val reqPacket = buildPacket(
            sof = ZCProtocolSof.Setting,
            cmd = ZCProtocolCmd.PostWifi,
            data = reqData
        )
        // 无会话句柄或加密失败时不发送，返回失败
        val encrypted = (authStrategy as ZCAesAuthStrategy?)
            ?.let { strategy ->
                if (strategy.sessionHandle != 0L) {
                    NativeCryptoEngine.encrypt(strategy.sessionHandle, reqData)
                } else null
            } ?: run {
                AppLogger.error(tag, "postWifi: 无会话句柄或加密失败，未发送Wi-Fi信息")
                return Result.failure(Exception("Wi-Fi信息加密失败"))
            }

        // Only the data is replaced with ciphertext; sof and cmd stay as built.
        val encryptedPacket = reqPacket.copy(data = encrypted)
        AppLogger.info(tag, "postWifi: 发送Wi-Fi信息，加密报文: ${BytesFormatter.format(encryptedPacket.data)}")

        // Sends the raw packet bytes; the module's reply is consumed by the collector started in
        // postWifiScope.
        return sendWithTimeout(encryptedPacket.toBytes()).map { }
    }
    // endregion

    // region charger settings



  open suspend fun setChargeMode(): Result<Unit> {

    // Builds a 36-byte payload whose first byte is 0x01 and whose remaining 35 bytes are zero.
    val bytes = ByteArray(36)
    val byteArray = byteArrayOf(0x01.toByte())
    // minOf(1, 36) is 1, so the loop copies exactly one byte.
    for (i in 0 until minOf(1, 36)) {
      bytes[i] = byteArray[i]
    }

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ChargerMode,
            bytes,
          ),
        timeout = 10.seconds,
        checkResponse = true,
      )

    // Maps any accepted response to Unit after logging; the response payload is not inspected.
    return result.map {
      AppLogger.log(
        tag,
        "setChargeMode: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setScreenLight(): Result<Unit> {

    // Sends a single 0x00 payload with a 10-second response timeout.
    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenLight,
            byteArrayOf(0x00),
          ),
        timeout = 10.seconds,
        checkResponse = true,
      )

    // Like setChargeMode, this does not read the response data; it reports success whenever a
    // response is accepted.
    return result.map {
      AppLogger.log(
        tag,
        "setScreenLight: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setScreenOffTime(): Result<Unit> {

    // Sends a single 0x00 payload with a 10-second response timeout.
    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenOffTime,
            byteArrayOf(0x00),
          ),
        timeout = 10.seconds,
        checkResponse = true,
      )

    // Returns success on any accepted response frame; failures from requestEncrypted pass through.
    return result.map {
      AppLogger.log(
        tag,
        "setScreenOffTime: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setScreenSaver(): Result<Unit> {

    // Sends five zero bytes with a 10-second timeout.
    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenSaver,
            byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00),
          ),
        timeout = 10.seconds,
        checkResponse = true,
      )

    // Success is reported whenever a response frame is accepted; its data is not checked.
    return result.map {
      AppLogger.log(
        tag,
        "setScreenSaver: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setTime(): Result<Unit> {

    // Sends six zero bytes with a 10-second timeout.
    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.TimeSetting,
            byteArrayOf(
              0x00,
              0x00,
              0x00,
              0x00,
              0x00,
              0x00,
            ),
          ),
        timeout = 10.seconds,
        checkResponse = true,
      )

    // Maps an accepted response to Unit; timeouts and send errors stay failures.
    return result.map {
      AppLogger.log(
        tag,
        "setTime: 设置完成",
      )
      Unit
    }
  }
    // endregion

    internal fun handleWifiConfigTransform(
        source: Flow<ByteArray>,
        postWifiReceived: Ref.BooleanRef,
    ): Flow<Result<Unit>> = source.transform { raw ->
        if (!ZCProtoclRespPacket.isValid(raw, null)) return@transform
        // Frames that are invalid or fail to parse are skipped, so one bad frame does not end the
        // wait.
        val response = ZCProtoclRespPacket.parse(raw).getOrElse { throwable ->
            AppLogger.error(
                TAG,
                "handleWifiConfigResponse: parse failed, data=${BytesFormatter.format(raw)}, error=$throwable",
            )
            return@transform
        }
        // Non-success frames are ignored here, so the wait continues until the timeout.
        if (!response.isSuccess) return@transform

        when (response.cmd) {
            ZCProtocolCmd.PostWifi.cmd -> {
                // Only the first PostWifi reply is handled, because the shared BooleanRef is set
                // and checked across frames.
                if (postWifiReceived.element) return@transform
                postWifiReceived.element = true
                AppLogger.info(TAG, "handleWifiConfigResponse: 收到PostWifi回复")
                // The status is the signed first data byte. Null data gives -1, which is treated
                // as failure, while an empty data array makes get(0) throw.
                val status = response.data?.get(0)?.toInt() ?: -1
                // Status 0 emits nothing, so first() keeps waiting for NotifyWifiConnectSuc.
                if (status == 0) {
                    AppLogger.info(TAG, "handleWifiConfigResponse: PostWifi成功，继续等待NotifyWifiConnectSuc")
                } else {
                    AppLogger.error(TAG, "handleWifiConfigResponse: PostWifi状态码非0, status=$status")
                    // Emitting a failure completes first() at once, ending provisioning with this
                    // error.
                    emit(Result.failure(Exception("发送Wi-Fi失败")))
                }
            }

            // This notification is handled whether or not a PostWifi reply was seen first.
            ZCProtocolCmd.NotifyWifiConnectSuc.cmd -> {
                AppLogger.info(TAG, "handleWifiConfigResponse: 收到NotifyWifiConnectSuc通知")
                val status = response.data?.get(0)?.toInt() ?: -1
                if (status != 0) {
                    // Nonzero statuses map to messages, so 2 gives "Password wrong" and 7 gives
                    // "Unknown error(7)".
                    val error = when (status) {
                        1 -> "Connect fail"
                        2 -> "Password wrong"
                        3 -> "Can not find target AP"
                        else -> "Unknown error($status)"
                    }
                    AppLogger.error(TAG, "handleWifiConfigResponse: Wi-Fi连接失败, error=$error")
                    emit(Result.failure(Exception(error)))
                } else {
                    AppLogger.info(TAG, "handleWifiConfigResponse: NotifyWifiConnectSuc成功")
                    // A status of 0 emits success and ends the wait; frames with any other command
                    // fall through without effect.
                    emit(Result.success(Unit))
                }
            }
        }
    }

    companion object {
        /**
         * Shared log tag for requestScope and the Wi-Fi transform.
         */
        internal const val TAG = "BaseZCBleServer"
    }
}
