/*
 * Forwards Bluetooth adapter state broadcasts to a BluetoothChangedObserver's callback as true for
 * on and false for off.
 */
package com.dratanex.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class BluetoothStateReceiver(observer: BluetoothChangedObserver) : BroadcastReceiver() {
    /**
     * Held weakly so the registered receiver does not keep the observer alive; once it is
     * collected, broadcasts are ignored.
     */
    private val observerRef = WeakReference(observer)

    override fun onReceive(context: Context?, intent: Intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED != intent.action) return
        observerRef.get()?.run {
            // Transitional states and a missing extra, read as -1, match no branch and are
            // dropped.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                BluetoothAdapter.STATE_OFF -> onStateChanged.invoke(false)
                BluetoothAdapter.STATE_ON -> onStateChanged.invoke(true)
            }
        }
    }
}
