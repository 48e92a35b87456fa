/*
 * Holds the state of one USB MIDI connection: the MidiManager, the open device and its ports,
 * connection flags, listener hooks and the SysEx reassembly buffer. Collaborating classes write
 * these fields directly. sendBytes writes to the input port, and the receiver reads from the
 * output port. disconnect resets the state and can post a notification to the main-thread handler.
 */
package app.midi

import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiInputPort
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.ByteArrayOutputStream

class UsbMidiDeviceManager {
    val logTag = "USBDeviceManager"
    val mainHandler = Handler(Looper.getMainLooper())

    var midiManager: MidiManager? = null
    var device: MidiDevice? = null
    var inputPort: MidiInputPort? = null
    var outputPort: MidiOutputPort? = null
    @Volatile var isConnecting: Boolean = false
    @Volatile var connected: Boolean = false
    @Volatile var pendingState: (() -> Unit)? = null
    @Volatile var backHandler: (() -> Unit)? = null
    @Volatile var dataListener: ((ByteArray) -> Unit)? = null
    @Volatile var sysExListener: ((ByteArray) -> Unit)? = null
    /**
     * It is replaced rather than cleared on connect, on disconnect and after each complete or
     * oversized message, and MidiDataReceiver reads its size to tell whether a message is in
     * progress.
     */
    var sysExBuffer: ByteArrayOutputStream = ByteArrayOutputStream()
    /**
     * Defaults to identity; returning null drops a completed message.
     */
    @Volatile var sysExTransform: (ByteArray) -> ByteArray? = { it }

    object DisplayNameResolver {
        @JvmStatic
        fun displayName(deviceInfo: MidiDeviceInfo): String {
            val name = deviceInfo.properties.getString(MidiDeviceInfo.PROPERTY_NAME)
            val manufacturer = deviceInfo.properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER)
            val product = deviceInfo.properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT)
            val nonBlank = arrayOf(manufacturer, product, name)
                .filterNotNull()
                .filter { it.isNotBlank() }
            // Example: manufacturer "Maker", product "Pad" and name "Pad" give "Maker_Pad". If all
            // three are blank or missing, the result is "MIDI-" followed by the device id.
            val primary = nonBlank.distinct()
                .joinToString("_")
            return primary.ifBlank { "MIDI-${deviceInfo.id}" }
        }

    }

    /**
     * Returns only devices that DeviceOpenListener can connect, meaning those with at least one
     * input and one output port. The list stays empty until midiManager is set.
     */
    fun listDuplexDevices(): List<MidiDeviceInfo> {
        val manager = midiManager ?: return emptyList()
        return manager
            .devices
            .filter { info ->
                val hasInput = info.ports.any { it.type == MidiDeviceInfo.PortInfo.TYPE_INPUT }
                val hasOutput = info.ports.any { it.type == MidiDeviceInfo.PortInfo.TYPE_OUTPUT }
                hasInput && hasOutput
            }
    }

    fun sendBytes(bytes: ByteArray): Boolean {
        val sender = inputPort
        if (!connected || sender == null) {
            Log.w(logTag, "midi: channel not ready, abort send")
            return false
        }
        return try {
            sender.send(bytes, 0, bytes.size, System.nanoTime())
            true
        } catch (e: Exception) {
            Log.e(logTag, "midi: send error=${e.message}", e)
            disconnect(notify = true)
            false
        }
    }

    fun disconnect(notify: Boolean) {
        // Each close has its own try, so a failure in one does not stop the others, and the fields
        // are cleared either way.
        try {
            outputPort?.close()
        } catch (e: Exception) {
            Log.w(logTag, "midi: close output error=${e.message}")
        }
        try {
            inputPort?.close()
        } catch (e: Exception) {
            Log.w(logTag, "midi: close input error=${e.message}")
        }
        try {
            device?.close()
        } catch (e: Exception) {
            Log.w(logTag, "midi: close device error=${e.message}")
        }
        outputPort = null
        inputPort = null
        device = null
        sysExBuffer = ByteArrayOutputStream()
        connected = false
        if (notify) {
            mainHandler.post(CallbackRunnable(this, 0))
        }
    }

    /**
     * Used for partially opened devices that were never stored in the manager, so the current
     * connection stays untouched.
     */
    fun closeDevicePorts(device: MidiDevice, input: MidiInputPort?, output: MidiOutputPort?) {
        try {
            input?.close()
            output?.close()
            device.close()
        } catch (e: Exception) {
            Log.w(logTag, "midi: close failed device error=${e.message}")
        }
    }

    val receiver = MidiDataReceiver(this)
}
