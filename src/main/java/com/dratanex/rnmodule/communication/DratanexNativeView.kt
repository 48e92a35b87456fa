package com.dratanex.rnmodule.communication

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.TextView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Native View Component for Android
 * Native component that can send data to React Native
 */
class DratanexNativeView(context: Context) : TextView(context) {

    companion object {
        private const val TAG = "DratanexNativeView"
    }

    private var deviceId: String = ""
    /**
     * Starts as "unknown", so the first setConnectionState call always emits, whichever state it
     * sets.
     */
    private var deviceStatus: String = "unknown"
    private var eventEmitter: RCTEventEmitter? = null

    init {
        // setPadding takes raw pixels, not dp.
        setPadding(16, 16, 16, 16);
        setTextSize(16f)
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.WHITE)
        setOnClickListener { sendPressEvent() }
        setOnLongClickListener {
            sendLongPressEvent()
            // Returning true consumes the long press, so no click event follows it.
            true
        }
    }

    /**
     * Set event emitter for sending events to React Native
     */
    fun setEventEmitter(eventEmitter: RCTEventEmitter?) {
        this.eventEmitter = eventEmitter
    }

    /**
     * Update device information from React Native
     */
    fun updateDeviceInfo(deviceId: String, status: String, data: String? = null) {
        this.deviceId = deviceId
        this.deviceStatus = status
        updateDisplayText()
        // Sent after the fields are updated, so the event carries the new id and status.
        if (data != null) {
            sendDataReceivedEvent(data)
        }
    }

    /**
     * Set device ID from React Native
     */
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
        updateDisplayText()
    }

    /**
     * Set device status from React Native
     */
    fun setDeviceStatus(status: String) {
        this.deviceStatus = status
        updateDisplayText()
    }

    /**
     * Set font size from React Native
     */
    fun setFontSize(fontSize: Float) {
        // Without a unit argument, setTextSize treats the value as sp.
        setTextSize(fontSize)
    }

    /**
     * Send data received event to React Native
     */
    fun sendDataReceivedEvent(data: String) {
        Log.d(TAG, "Data received for device: $deviceId, data: $data")

        val eventData = createEventData().apply {
            putString("data", data)
            // Replaces the timestamp already put by createEventData, so the key appears once.
            putString("timestamp", System.currentTimeMillis().toString())
        }

        // Events are silently dropped until setEventEmitter supplies an emitter; the view's id is
        // the target.
        eventEmitter?.receiveEvent(id, "onDataReceived", eventData)
    }

    /**
     * Send status change event to React Native
     */
    fun sendStatusChangeEvent(newStatus: String) {
        Log.d(TAG, "Status changed for device: $deviceId, new status: $newStatus")

        val eventData = createEventData().apply {
            putString("newStatus", newStatus)
            // Read before deviceStatus changes below, so both "oldStatus" and the base "status"
            // hold the previous value.
            putString("oldStatus", deviceStatus)
        }

        eventEmitter?.receiveEvent(id, "onStatusChange", eventData)
        deviceStatus = newStatus
        updateDisplayText()
    }

    /**
     * Set connection state, sending a status change event only when the status differs
     */
    fun setConnectionState(connected: Boolean) {
        val newStatus = if (connected) "connected" else "disconnected"
        // Repeated calls with the same state send nothing.
        if (newStatus != deviceStatus) {
            sendStatusChangeEvent(newStatus)
        }
    }

    /**
     * Create base event data
     */
    private fun createEventData(): WritableMap {
        val event = Arguments.createMap()
        event.putString("deviceId", deviceId)
        event.putString("status", deviceStatus)
        event.putString("timestamp", System.currentTimeMillis().toString())
        return event
    }

    /**
     * Send press event to React Native
     */
    private fun sendPressEvent() {
        Log.d(TAG, "View pressed for device: $deviceId")
        val eventData = createEventData()
        eventEmitter?.receiveEvent(id, "onPress", eventData)
    }

    /**
     * Send long press event to React Native
     */
    private fun sendLongPressEvent() {
        Log.d(TAG, "View long pressed for device: $deviceId")
        val eventData = createEventData()
        eventEmitter?.receiveEvent(id, "onLongPress", eventData)
    }



    /**
     * Update the display text with current device information
     */
    private fun updateDisplayText() {
        val displayText = "Device: $deviceId\nStatus: $deviceStatus"
        text = displayText
    }

    /**
     * Show success status
     */
    fun showSuccess(message: String) {
        setTextColor(Color.GREEN)
        setText("Success: $message")
        // After 2000 ms the text turns black again and shows device info, replacing the message.
        postDelayed({ showSuccessStyle(this) }, 2000)
    }

    /**
     * Show error status
     */
    fun showError(errorMessage: String) {
        setTextColor(Color.RED)
        setText("Error: $errorMessage")
        // Same restore as showSuccess, after 3000 ms.
        postDelayed({ showErrorStyle(this) }, 3000)
    }

    private fun showErrorStyle(nativeView: DratanexNativeView) {
        nativeView.setTextColor(Color.BLACK)
        nativeView.updateDisplayText()
    }

    private fun showSuccessStyle(nativeView: DratanexNativeView) {
        nativeView.setTextColor(Color.BLACK)
        nativeView.updateDisplayText()
    }
}
