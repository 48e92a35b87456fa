package com.dratanex.device.usb

import android.content.Context
import bytes.ByteArrayUtils
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.frame.FrameAssembler
import com.dratanex.thingmodel.PowerBankProductConfigs
import com.dratanex.thingmodel.PowerBankThingModelLoader
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import com.dratanex.thingmodel.ThingModelRuntimeRegistry
import devicedata.state.DeviceDataStateStore
import formatting.BytesFormatter
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.m1_2
import logging.AppLogger
import app.device.product.PowerBankModel

class USBDeviceManager : FuncitionVariety {

    enum class SplitLengthMode {
        PER_SUB_PACKET_SIZE,
        PER_PACKET_LENGTH
    }

    @Volatile
    var cachedSerialNo: String? = null

    val chipStateFlow = MutableStateFlow<ByteArray?>(null)

    val chipState: m1_2<ByteArray?>

    val deviceStore: UsbEventChannelHolder

    // ===== Thing Model Integration =====
    var productConfig: PowerBankThingModelProductConfig? = null
    var dataStateStore: DeviceDataStateStore? = null
    var deviceSerial2: String? = null

    var context: Context? = null

    companion object {
        /** 获取单例，不存在时创建 */
        fun getInstance(): USBDeviceManager {
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }
    }

    /**
     * 从拆分包中提取并组装完整包
     * @param buffer 输入缓冲区
     * @param assembler 包组装器
     * @return 组装后的完整包，数据不足时返回 null
     */
    fun tryExtractAndAssemble(
        buffer: ByteArrayOutputStream,
        assembler: FrameAssembler,
        subPacketSize: Int,
        mode: SplitLengthMode
    ): ByteArray? {
        // Each pass extracts at most one protocol packet. The loop returns as soon as the
        // assembler yields a complete frame, so any later bytes stay buffered for the next call.
        while (buffer.size() > 0) {
            val data = buffer.toByteArray()
            val result = tryExtractPowerBankProtocolPacket(data, subPacketSize, mode)
            if (result == null) break
            val (packet, consumed) = result
            // The stream cannot drop a prefix, so it is cleared and refilled with only the bytes
            // after the consumed ones.
            buffer.reset()
            if (consumed < data.size) {
                buffer.write(data, consumed, data.size - consumed)
            }
            // An empty packet with a nonzero consumed count means junk before or without an SOF
            // was discarded. Scanning continues on what remains.
            if (packet.isEmpty()) continue
            AppLogger.d("USBDeviceManager", "tryExtractAndAssemble: extracted protocol packet, ${packet.size} bytes: ${BytesFormatter.format(packet, getFrameCodec())}")
            val complete = assembler.assemble(packet)
            if (complete != null) return complete
        }
        return null
    }

    /**
     * 按电源协议+分段规则提取一个完整协议包：
     * 1) 丢弃 SOF 之前的数据
     * 2) 读取协议头，按包长度或子包大小提取协议包（包括分包逻辑）
     */
    private fun tryExtractPowerBankProtocolPacket(data: ByteArray, fragmentSize: Int, mode: SplitLengthMode): Pair<ByteArray, Int>? {
        val minimalHeaderSize = getFrameCodec().minimalHeaderSize()
        // A null result means "wait for more bytes"; nothing is consumed.
        if (data.size < minimalHeaderSize) return null

        // 查找SOF标志位位置
        val sofIndex = data.indexOfFirst { it == getFrameCodec().sofByte() }
        if (sofIndex < 0) {
            AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: no SOF found, discarding ${data.size} bytes")
            // With no SOF anywhere, the whole buffer is dropped rather than kept forever.
            return Pair(byteArrayOf(), data.size)
        }
        if (sofIndex > 0) {
            AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: discarding $sofIndex bytes before SOF")
            // Only the bytes before the SOF are dropped, so the next pass sees the SOF at index 0.
            return Pair(byteArrayOf(), sofIndex)
        }
        // The full header is checked only once the SOF sits at index 0, because the flag and
        // length are read from fixed header offsets.
        if (data.size < getFrameCodec().frameConfig().headerSize) return null

        // 读取协议头
        val flag = getFrameCodec().readFlag(data)
        val isSplit = (getFrameCodec().splitFlagMask() and flag) != 0
        val fragmentSeq = flag and getFrameCodec().fragmentSeqMask()
        val payloadLen = getFrameCodec().readPayloadLength(data)
        // The total frame size is the header plus the declared payload plus the trailing checksum.
        val packetLength = getFrameCodec().frameConfig().headerSize + payloadLen + getFrameCodec().checksumSize()

        if (isSplit) {
            data class SplitRule(val splitName: String)

            // This rule only supplies a name for log messages; the branch below does the actual
            // extraction.
            val rule: SplitRule? = when (fragmentSeq) {
                getFrameCodec().resolveFieldValue(16, "fragmentSeq", "start") -> SplitRule("start")
                getFrameCodec().resolveFieldValue(32, "fragmentSeq", "middle") -> SplitRule("middle")
                getFrameCodec().fragmentSeqEnd() -> SplitRule("end")
                else -> null
            }

            // A start fragment is always cut at the sub-packet size, whatever the mode. Middle and
            // end fragments follow the mode: a fixed sub-packet size, or the length from their own
            // header.
            when (fragmentSeq) {
                getFrameCodec().resolveFieldValue(16, "fragmentSeq", "start") -> {
                    // start分包始终按子包大小提取
                    if (data.size >= fragmentSize) {
                        val splitPacket = ByteArrayUtils.copyRange(0, fragmentSize, data)
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (sub-packet size)")
                        return Pair(splitPacket, fragmentSize)
                    }
                    AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fragmentSize bytes, have ${data.size}")
                    return null
                }
                getFrameCodec().resolveFieldValue(32, "fragmentSeq", "middle"), getFrameCodec().fragmentSeqEnd() -> {
                    if (mode == SplitLengthMode.PER_SUB_PACKET_SIZE) {
                        if (data.size >= fragmentSize) {
                            val splitPacket = ByteArrayUtils.copyRange(0, fragmentSize, data)
                            AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (sub-packet size)")
                            return Pair(splitPacket, fragmentSize)
                        }
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fragmentSize bytes, have ${data.size}")
                        return null
                    }
                    val fullLength = packetLength
                    if (data.size < fullLength) {
                        AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, need $fullLength bytes, have ${data.size}")
                        return null
                    }
                    val splitPacket = ByteArrayUtils.copyRange(0, fullLength, data)
                    AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: split ${rule?.splitName ?: "unknown"} frame, ${splitPacket.size} bytes (length-based)")
                    return Pair(splitPacket, fullLength)
                }
                else -> {
                    AppLogger.w("USBDeviceManager", "tryExtractPowerBankProtocolPacket: unknown split seq=${rule?.splitName ?: "unknown"} (0x${fragmentSeq.toString(16)})")
                    return null
                }
            }
        } else {
            // 不分包直接返回
            if (data.size < packetLength) {
                AppLogger.d("USBDeviceManager", "tryExtractPowerBankProtocolPacket: need $packetLength bytes, have ${data.size}, waiting...")
                return null
            }
            return Pair(ByteArrayUtils.copyRange(0, packetLength, data), packetLength)
        }
    }

    /**
     * 构建完整指令
     */
    fun buildFrame(command: Int, serialNumber: Int, data: ByteArray): ByteArray? {
        // The frame is built only for serial number 1, a command that fits one byte, and data at
        // least as long as the minimal header.
        if (serialNumber == 1 && command >= 0 && command < 256 && data.size >= getFrameCodec().minimalHeaderSize()) {
            // 数据中出现SOF标志时不构建
            for (b in data) {
                // A data byte equal to the SOF would be taken as a frame start by the extractor,
                // so such data is refused.
                if (b == getFrameCodec().sofByte()) {
                    return null
                }
            }
            // 按 [tag(1)][len(1)][value(len)] 逐段遍历，结束位置须恰好落在校验和之前
            var offset = 0
            var payloadLength: Int? = null
            while (true) {
                val next = offset + 2
                if (next > data.size - getFrameCodec().checksumSize()) break
                // This jumps over one tag-length-value entry. With a 2-byte checksum and 6 data
                // bytes [t, 2, a, b, c1, c2], next is 2 and offset becomes 4. That equals 6 - 2,
                // so the payload length is 4.
                offset = (data[offset + 1].toInt() and 0xFF) + next
                // An entry that overruns the checksum area means the data does not parse, and null
                // is returned.
                if (offset > data.size - getFrameCodec().checksumSize()) break
                if (offset == data.size - getFrameCodec().checksumSize()) {
                    payloadLength = offset
                    break
                }
            }
            if (payloadLength != null) {
                if (payloadLength > 0 && data.size >= getFrameCodec().checksumSize() + payloadLength) {
                    val payload = ByteArrayUtils.copyRange(0, payloadLength, data)
                    val checksum = getFrameCodec().computeChecksum(payloadLength, data)
                    return getFrameCodec().encodeFrame(
                        serialNumber,
                        payload,
                        command,
                        getFrameCodec().composeFlags(1, true),
                        payloadLength,
                        checksum
                    )
                }
            }
            return null
        }
        return null
    }

    fun configurePowerBankThingModel(identity: UsbDeviceIdentity) {
        // Loading the definition needs an Android context, so init must have set one first.
        val appContext = context
            ?: throw IllegalStateException("USBDeviceManager.init(context) must be called before configuring thing model")
        val productSerialNo = identity.productInternalCode
        val serial = identity.toKey()
        val model = PowerBankModel.findByName(productSerialNo)
        if (model == PowerBankModel.UnknownDeviceModel) {
            throw IllegalStateException("Unknown USB PowerBank productSerialNo=$productSerialNo")
        }
        val resolvedConfig = PowerBankProductConfigs.findProductConfig(model, ThingSourceChannel.LOCAL_USB)
        // The protocol schema is loaded before the early return, so every call loads it, even when
        // nothing else changes.
        loadProtocolSchema(resolvedConfig.protocolSchemaAssetPath)
        // The runtime is kept only when the product config, the serial key and the store all
        // match. Any difference rebuilds it.
        if (
            productConfig == resolvedConfig &&
            deviceSerial2 == serial &&
            dataStateStore != null
        ) {
            return
        }
        // The previous device's runtime and its LOCAL_USB data are removed before new ones are
        // created. This stops two serials from being registered at the same time.
        deviceSerial2?.let { ThingModelRuntimeRegistry.unregister(it, ThingSourceChannel.LOCAL_USB) }
        dataStateStore?.removeBySource(ThingSourceChannel.LOCAL_USB)

        val thingModelDefinition = PowerBankThingModelLoader.loadDefinition(appContext, resolvedConfig)
        productConfig = resolvedConfig
        deviceSerial2 = serial
        dataStateStore = DeviceDataStateStore(thingModelDefinition.toDataStateDefinition())
        USBThingChannelRuntime(
            this,
            resolvedConfig.productKey,
            thingModelDefinition,
            serial
        ).also {
            ThingModelRuntimeRegistry.register(serial, it)
        }
        AppLogger.i("USBDeviceManager", "configurePowerBankThingModel: model=$model, productKey=${resolvedConfig.productKey}, schema=${resolvedConfig.protocolSchemaAssetPath}, thingModel=${resolvedConfig.thingModelAssetPath}")
    }

}
