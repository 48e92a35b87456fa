/*
 * Copies each incoming frame from the open device, hands it to the manager's data listener and
 * rebuilds SysEx messages across frames in the manager's shared buffer. Completed messages pass
 * through the manager's transform, where a null result drops them, and reach the SysEx listener
 * only after the whole frame is scanned.
 */
package app.midi

import android.media.midi.MidiReceiver
import android.util.Log
import java.io.ByteArrayOutputStream

class MidiDataReceiver(val manager: UsbMidiDeviceManager) : MidiReceiver() {

    override fun onSend(
        data: ByteArray,
        offset: Int,
        count: Int,
        timestamp: Long,
    ) {
        if (count <= 0) return
        val frame = data.copyOfRange(offset, offset + count)
        Log.d(
            manager.logTag,
            "midi: received count=$count, ts=$timestamp, hexHead=${frame.joinToString(" ") { "%02x".format(it) }.take(120)}",
        )
        manager.dataListener?.invoke(frame)
        val completedMessages = mutableListOf<ByteArray>()
        frame.forEach { raw ->
            val b = raw.toInt() and 0xFF
            // An empty buffer means no message is in progress, so bytes before an F0 start byte
            // are dropped.
            if (manager.sysExBuffer.size() == 0) {
                if (b == 0xF0) {
                    manager.sysExBuffer.write(b)
                }
                return@forEach
            }

            manager.sysExBuffer.write(b)
            if (b == 0xF7) {
                val msg = manager.sysExBuffer.toByteArray()
                manager.sysExBuffer = ByteArrayOutputStream()
                manager.sysExTransform(msg)?.let(completedMessages::add)
            } else if (manager.sysExBuffer.size() > 4096) {
                Log.w(manager.logTag, "midi: discard oversized SysEx buffer, size=${manager.sysExBuffer.size()}")
                manager.sysExBuffer = ByteArrayOutputStream()
            }
        }
        completedMessages.forEach { completed ->
            manager.sysExListener?.invoke(completed)
        }
    }
}
