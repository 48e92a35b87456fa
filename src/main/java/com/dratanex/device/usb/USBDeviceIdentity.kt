/*
 * Identifies a USB device by serial number and product code, and checks whether two raw strings
 * name this same identity.
 */
package com.dratanex.device.usb

data class USBDeviceIdentity(
    private val serialNumber: String,
    val productInternalCode: String
) {
    fun getSerialNumber() = serialNumber

    fun toKey() = "$serialNumber|$productInternalCode"

    /**
     * Trims both inputs and uppercases the code, so " A1 " and "x9" become (A1, X9); a null or
     * blank input never matches.
     */
    fun matches(serialNumber: String?,productInternalCode: String?):Boolean{
        val serial = serialNumber?.trim()?.takeIf { it.isNotEmpty() }
        val productCode = productInternalCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        val identity = if (serial != null && productCode != null) {
            USBDeviceIdentity(serial, productCode)
        } else {
            null
        }
        return this == identity
    }
}
