/*
 * Scan result holding a nullable list of found Wi-Fi networks.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ScanWiFiRsp(
    val WiFiList: List<ScanWiFiItem>?
)
