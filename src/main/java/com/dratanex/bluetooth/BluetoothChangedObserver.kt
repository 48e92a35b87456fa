/*
 * Turns Bluetooth adapter on/off broadcasts into calls of onStateChanged while a calling coroutine
 * stays suspended. autoRegisterBleReceiver registers a BluetoothStateReceiver, suspends until
 * cancelled, then unregisters in finally, so registration lasts as long as that coroutine.
 */
package com.dratanex.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Context.RECEIVER_EXPORTED
import android.content.IntentFilter
import android.os.Build.VERSION.SDK_INT
import kotlinx.coroutines.awaitCancellation

class BluetoothChangedObserver(private val context: Context, val onStateChanged: (Boolean) -> Unit) {

    /**
     * Non-null only while registered; reset to null on unregister so a later call registers
     * afresh.
     */
    private var receiver: BluetoothStateReceiver? = null

    suspend fun autoRegisterBleReceiver() {
        if (receiver == null) registerReceiver()
        try {
            awaitCancellation()
        } finally {
            unregisterReceiver()
        }
    }

    private fun registerReceiver() {
        receiver = BluetoothStateReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        // From API 33 the overload taking an export flag is used; older versions use the
        // two-argument form.
        if (SDK_INT >= 33) context.registerReceiver(
            receiver,
            intentFilter,
            RECEIVER_EXPORTED
        )
        else context.registerReceiver(receiver, intentFilter)

    }

    private fun unregisterReceiver() {
        try {
            // Errors, such as an unregistered receiver, are printed and swallowed so the field is
            // still cleared.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        receiver = null
    }
}
