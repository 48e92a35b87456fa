/*
 * Reacts to MidiManager hot-plug events by logging them and posting follow-up work to the
 * manager's main-thread handler. When the open device is removed, it first tears down the
 * connection with notification.
 */
package app.midi

import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiManager
import android.util.Log
import androidx.activity.l_2

class DeviceCallbackHandler(val manager: UsbMidiDeviceManager) : MidiManager.DeviceCallback() {

    override fun onDeviceAdded(device: MidiDeviceInfo?) {
        Log.d(manager.logTag, "midi: device added ${device?.id}")
        manager.mainHandler.post(CallbackRunnable(manager, 1))
    }

    override fun onDeviceRemoved(device: MidiDeviceInfo?) {
        Log.d(manager.logTag, "midi: device removed ${device?.id}")
        // If both the reported device and the open device are null, the two null ids compare equal
        // and disconnect still runs.
        if (manager.device?.info?.id == device?.id) {
            // 当前连接设备被拔除时，先清理本地会话资源。
            manager.disconnect(notify = true)
        }
        manager.mainHandler.post(l_2(manager, 17))
    }
}
