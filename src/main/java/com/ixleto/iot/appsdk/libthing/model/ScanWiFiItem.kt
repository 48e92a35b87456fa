/*
 * One Wi-Fi network from a scan: encryption value, SSID and signal value.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ScanWiFiItem(
    val Enc: Int,
    val SSID: String,
    val Signal: Int
)
