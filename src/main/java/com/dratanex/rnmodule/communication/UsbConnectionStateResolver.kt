/*
 * Holds two top-level USB helpers. The first maps a raw connection state and an authenticated
 * identity to the bridge state, and reports CONNECTED only when the identity matches the expected
 * serial, plus the product code when one is given. The second picks a product internal code from
 * the request, the cache or the scene, in that order, trimmed and upper-cased with Locale.ROOT.
 */
package com.dratanex.rnmodule.communication

import com.dratanex.device.usb.USBConnectionState
import com.dratanex.device.usb.USBDeviceIdentity
import com.dratanex.rnmodule.UGRNUsbConnectionState
import java.util.Locale

fun resolveUsbDetailConnectionState(
    connectionState: USBConnectionState,
    authenticatedIdentity: USBDeviceIdentity?,
    expectedDeviceId: String?,
    expectedProductInternalCode: String?,
): UGRNUsbConnectionState {
    if (connectionState != USBConnectionState.CONNECTED) {
        return UGRNUsbConnectionState.DISCONNECTED
    }

    // Blank input counts as absent. For example, a CONNECTED state with expectedDeviceId "  "
    // trims to empty and returns DISCONNECTED.
    val expectedSerial = expectedDeviceId?.trim()?.takeIf(String::isNotEmpty)
        ?: return UGRNUsbConnectionState.DISCONNECTED
    val identity = authenticatedIdentity ?: return UGRNUsbConnectionState.DISCONNECTED
    val expectedProductCode = expectedProductInternalCode?.trim()?.takeIf(String::isNotEmpty)

    // With no product code, only the serial is compared. Otherwise the trimmed code is passed as
    // given, without upper-casing, to the two-argument matches.
    val matches = if (expectedProductCode == null) {
        identity.getSerialNumber() == expectedSerial
    } else {
        identity.matches(expectedSerial, expectedProductCode)
    }

    return if (matches) {
        UGRNUsbConnectionState.CONNECTED
    } else {
        UGRNUsbConnectionState.DISCONNECTED
    }
}

fun resolveUsbRequestProductCode(
    requestedDeviceId: String?,
    requestedProductInternalCode: String?,
    cachedDeviceId: String?,
    cachedProductInternalCode: String?,
    uniqueSceneProductInternalCode: String?,
): String? {
    requestedProductInternalCode
        ?.trim()
        ?.takeIf(String::isNotEmpty)
        ?.let { return it.uppercase(Locale.ROOT) }

    val requestedSerial = requestedDeviceId?.trim()?.takeIf(String::isNotEmpty)
    // The cached code applies only when no serial was requested or the trimmed serial equals
    // cachedDeviceId. For example, " A1 " against "A1" uses the cache, so " ab " becomes "AB".
    if (requestedSerial == null || requestedSerial == cachedDeviceId) {
        cachedProductInternalCode
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?.let { return it.uppercase(Locale.ROOT) }
    }

    uniqueSceneProductInternalCode
        ?.trim()
        ?.takeIf(String::isNotEmpty)
        ?.let { return it.uppercase(Locale.ROOT) }

    // Reached only when all three sources are null or blank.
    return null
}
