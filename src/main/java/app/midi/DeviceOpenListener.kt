/*
 * Finishes an asynchronous MidiManager open request for one device. It opens the first input and
 * output ports listed in the device info and, on success, installs the device, ports and a fresh
 * SysEx buffer in the manager. It then wires the manager's receiver and posts a success
 * notification on the main handler. Each failure posts an error notification instead, after
 * closing whatever had already been opened.
 */
package app.midi

import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiManager
import android.util.Log
import androidx.appcompat.widget.b1_2
import androidx.appcompat.widget.g1_2
import androidx.appcompat.widget.h1_2
import androidx.fragment.app.g_2
import com.dratanex.device.usb.UsbMidiConnectedCallback
import com.dratanex.device.usb.UsbMidiErrorCallback
import java.io.ByteArrayOutputStream

class DeviceOpenListener(
    val deviceManager: UsbMidiDeviceManager,
    val deviceInfo: MidiDeviceInfo,
    val listener: UsbMidiErrorCallback,
    val connectListener: UsbMidiConnectedCallback,
) : MidiManager.OnDeviceOpenedListener {
    override fun onDeviceOpened(device: MidiDevice?) {
        if (device == null) {
            Log.e(deviceManager.logTag, "midi: openDevice returned null")
            deviceManager.mainHandler.post(g1_2(listener, 15))
            return
        }
        // Only the first PortInfo of each type is used; additional ports of the same type are
        // ignored.
        val inPort = deviceInfo.ports.firstOrNull { it.type == MidiDeviceInfo.PortInfo.TYPE_INPUT }?.portNumber
        val outPort = deviceInfo.ports.firstOrNull { it.type == MidiDeviceInfo.PortInfo.TYPE_OUTPUT }?.portNumber
        // The device opened but cannot be used in duplex, so it is closed here rather than left
        // open.
        if (inPort == null || outPort == null) {
            deviceManager.closeDevicePorts(device, null, null)
            deviceManager.mainHandler.post(h1_2(listener, 15))
            return
        }

        val input = device.openInputPort(inPort)
        val output = device.openOutputPort(outPort)
        if (input == null || output == null) {
            deviceManager.closeDevicePorts(device, input, output)
            deviceManager.mainHandler.post(b1_2(listener, 15))
            return
        }

        // The previous connection is released without a notification before its fields are
        // overwritten, so switching devices fires no disconnect callback.
        deviceManager.disconnect(notify = false)
        deviceManager.device = device
        deviceManager.inputPort = input
        deviceManager.outputPort = output
        deviceManager.sysExBuffer = ByteArrayOutputStream()
        // Incoming bytes can reach MidiDataReceiver from here on; connected is set only
        // afterwards, so sendBytes refuses to send until that point.
        output.connect(deviceManager.receiver)
        deviceManager.connected = true
        Log.d(
            deviceManager.logTag,
            "midi: connected deviceId=${deviceInfo.id}, in=$inPort, out=$outPort",
        )
        deviceManager.mainHandler.post(g_2(3, connectListener, deviceInfo))
    }
}
