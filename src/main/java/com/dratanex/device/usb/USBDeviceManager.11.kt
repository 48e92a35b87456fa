package com.dratanex.device.usb

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import devicedata.state.DeviceDataStateStore
import formatting.BytesFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.e1_2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import logging.AppLogger

@SuppressLint("MissingPermission")
class USBDeviceManager : UsbDeviceController {

    companion object {
        private const val TAG = "USBDeviceManager"

        // ---- Singleton ----
        private var instance: USBDeviceManager? = null

        fun getInstance(): USBDeviceManager {
            // The instance is created lazily and re-checked under the companion's lock, so
            // concurrent first calls build only one manager.
            return instance ?: synchronized(this) {
                instance ?: USBDeviceManager().also { instance = it }
            }
        }
    }

    enum class ChipChannel { STANDARD_USB, WCH, MIDI }

    // ---- Dependencies ----
    private var context: Context? = null
    private var usbManager: UsbManager? = null
    private var deviceSerial: String? = null
    private var dataStateStore: DeviceDataStateStore? = null

    @Volatile private var connectionStep = 0
    @Volatile private var lastActivityTime = 0L
    @Volatile private var sessionActive = false
    private var backgroundJob: e1_2? = null

    // ---- Channel connections ----
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null
    @Volatile private var dialogDeviceName: String? = null
    @Volatile private var dialogDeviceSerial: String? = null

    private val connectionState = MutableStateFlow(USBConnectionState.DISCONNECTED)

    /**
     * With replay 0, an event emitted while nobody is collecting is lost. Once the 16 extra slots
     * fill up, the newest event is dropped, so tryEmit never suspends.
     */
    private val commandFlow = MutableSharedFlow<USBDeviceDiscoveryEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val statusFlow = MutableSharedFlow<ByteArray>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val deviceEvents = MutableSharedFlow<DeviceEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val lastCommand = MutableStateFlow("")

    // Last authenticated device identity.
    private val alarmFlow = MutableStateFlow<UsbDeviceIdentity?>(null)

    private val chipStateFlow = MutableStateFlow<ByteArray?>(null)

    // ---- Protocol ----
    @Volatile private var expectedSequence: Int = 0
    private val connecting = AtomicBoolean(false)

    private val deviceStore = UsbEventChannelHolder()

    private suspend fun connectAndAuthenticate(device: UsbDevice) {
        // Guard against concurrent connection attempts.
        if (!connecting.compareAndSet(false, true)) {
            AppLogger.w(TAG, "connectAndAuthenticate: already in progress, skip")
            return
        }
        // Falls back to "Unknown" because productName may be null. The name is only used for logs
        // and events.
        val productName = device.productName ?: "Unknown"
        val devicePath = device.deviceName

        var resolvedChannel: ChipChannel? = null
        try {
            AppLogger.i(TAG, "connectAndAuthenticate: start, product=$productName, path=${BytesFormatter.formatPath(devicePath)}")
            // Polling for any earlier session is stopped first. It is restarted only after
            // authentication, identity and info fetch all succeed.
            stopStatusPolling()
            loadProtocolSchema("protocol-schema/powerbank-schema-2.3.3.json")

            val channel = detectChipChannel(device) ?: run {
                // Only the unsupported USB device is refused.
                AppLogger.w(TAG, "connectAndAuthenticate: unsupported device name, skip device=$productName")
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, "不支持的设备名称"))
                return
            }
            resolvedChannel = channel
            AppLogger.i(TAG, "connectAndAuthenticate: detected chip channel=$channel")

            // Open the physical USB channel selected for this device.
            val connectResult = connectViaChannel(channel, device)
            if (connectResult.isFailure) {
                val msg = connectResult.exceptionOrNull()?.message ?: "Unknown error"
                AppLogger.e(TAG, "connectAndAuthenticate: connect failed ($channel): $msg")
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, msg))
                return
            }
            AppLogger.i(TAG, "connectAndAuthenticate: connected via $channel")

            // Give the MIDI port time to become ready before authenticating.
            if (channel == ChipChannel.MIDI) {
                AppLogger.w(TAG, "connectAndAuthenticate: waiting 500ms for MIDI port ready")
                delay(500L)
            }

            val sendAndReceive = getSendAndReceiveForChannel(channel)

            val authResult = authenticate(sendAndReceive)
            if (authResult.isFailure) {
                val msg = authResult.exceptionOrNull()?.message ?: "Unknown error"
                AppLogger.e(TAG, "connectAndAuthenticate: PSK auth failed ($channel): $msg")
                // The channel is closed before the failure is emitted, so listeners never see an
                // open, unauthenticated channel.
                disconnectChannel(channel)
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.AuthenticationFailed(productName, msg))
                return
            }
            AppLogger.i(TAG, "connectAndAuthenticate: PSK auth passed ($channel)")

            dialogDeviceName = devicePath
            // The state becomes CONNECTED before the identity is read. If the identity is
            // incomplete, the channel is disconnected again below.
            connectionState.value = USBConnectionState.CONNECTED
            // Identity is read only after PSK authentication passes.
            val identity = queryDeviceIdentity(sendAndReceive)
            AppLogger.i(
                TAG, "connectAndAuthenticate: identity read, " +
                    "sn=${BytesFormatter.formatSerial(identity.serialNumber)}, " +
                    "productModel=${identity.productModelName}, productCode=${identity.productInternalCode}"
            )
            val sn = identity.serialNumber
            val productInternalCode = identity.productInternalCode
            // A null or blank serial or product code is refused here. That keeps empty values from
            // reaching the normalization step.
            if (sn.isNullOrBlank() || productInternalCode.isNullOrBlank()) {
                AppLogger.e(TAG, "connectAndAuthenticate: identity incomplete, skip Authenticated event")
                disconnectChannel(channel)
                commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, "设备身份信息读取失败"))
                return
            }

            // The serial goes through queryProperty and then trim. The product code is trimmed and
            // uppercased, so " ab12 " becomes "AB12". Either one ending up empty aborts the
            // connection.
            val usbIdentity = UsbDeviceIdentity(
                serialNumber = queryProperty(sn)?.trim()?.takeIf { it.isNotEmpty() }
                    ?: error("Authenticated USB identity is incomplete"),
                productInternalCode = productInternalCode.trim().uppercase()
                    .takeIf { it.isNotEmpty() }
                    ?: error("Authenticated USB identity is incomplete"),
            )
            lastCommand.value = usbIdentity.serialNumber
            alarmFlow.value = usbIdentity

            configurePowerBankThingModel(usbIdentity)

            syncDeviceSystemTimeAfterAuth()

            // Fetch all device info after authentication passes.
            fetchAllDeviceInfo()

            startStatusPolling()

            AppLogger.i(
                TAG, "connectAndAuthenticate: emitting authenticated, path=${BytesFormatter.formatPath(devicePath)}, " +
                    "sn=${BytesFormatter.formatSerial(identity.serialNumber)}, " +
                    "dialogPath=${BytesFormatter.formatPath(currentDialogPath())}, dialogSN=${BytesFormatter.formatSerial(currentDialogSerial())}"
            )
            // This event carries the raw identity values, not the normalized usbIdentity stored in
            // lastCommand and alarmFlow.
            commandFlow.tryEmit(
                USBDeviceDiscoveryEvent.Authenticated(
                    deviceName = productName,
                    devicePath = devicePath,
                    serialNumber = identity.serialNumber,
                    productInternalCode = identity.productInternalCode,
                )
            )
        } catch (e: CancellationException) {
            AppLogger.w(TAG, "connectAndAuthenticate: cancelled, cleaning up active channel before retry")
            // Uses the detected channel once one has been resolved. Before that point it falls
            // back to whatever channel is currently active.
            val channel = resolvedChannel ?: currentChannel()
            if (channel != null) {
                disconnectChannel(channel)
            } else {
                // With no channel to disconnect, state is reset by hand, and only if it is not
                // already DISCONNECTED.
                if (connectionState.value != USBConnectionState.DISCONNECTED) {
                    connectionState.value = USBConnectionState.DISCONNECTED
                    stopStatusPolling()
                    clearDeviceInfoCache()
                }
            }
            dialogDeviceName = null
            // Rethrown after cleanup so the caller's coroutine still sees the cancellation instead
            // of it being swallowed by the generic handler below.
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "connectAndAuthenticate: unexpected error: ${e.message}")
            commandFlow.tryEmit(USBDeviceDiscoveryEvent.ConnectionFailed(productName, e.message ?: "Unknown error"))
        } finally {
            // Runs on every exit, including early returns and cancellation. Without it, every
            // later connection attempt would be skipped as "already in progress".
            connecting.set(false)
        }
    }
}
