/*
 * Wraps the application-context LocationManager. isLocationEnabled reads the switch from it, and
 * setChangeListener registers one non-exported receiver for PROVIDERS_CHANGED_ACTION that reads
 * the switch again and passes it to the listener. removeChangeListener unregisters that receiver.
 */
package com.dratanex.common.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Reads the location-service switch and reports its changes. */
class LocationHelper(context: Context) {
    /**
     * Registration and unregistration both go through this context, so they match.
     */
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(LocationManager::class.java)
    private var receiver: BroadcastReceiver? = null

    /**
     * A missing LocationManager counts as disabled.
     */
    fun isLocationEnabled(): Boolean =
        locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)

    fun setChangeListener(listener: (Boolean) -> Unit) {
        // Drops any earlier receiver first, so a second call replaces it rather than stacking
        // receivers.
        removeChangeListener()
        receiver = object : BroadcastReceiver() {
            // The broadcast's extras are ignored; the current state is read instead.
            override fun onReceive(context: Context, intent: Intent) = listener(isLocationEnabled())
        }.also {
            ContextCompat.registerReceiver(
                appContext, it, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }

    fun removeChangeListener() {
        receiver?.let { appContext.unregisterReceiver(it) }
        receiver = null
    }

    fun openLocationSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
