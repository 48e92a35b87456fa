package com.dratanex.care.domain.model

/**
 * Parsed device status query response.
 */
data class QueryStatusResponse(
    /** Response status: 0x00 OK, 0x01 partial data unavailable, 0x02 device busy */
    val status: Byte = 0,
    /** State of charge */
    val soc: Float? = null,
    /** Charge/discharge status */
    val chargeDischargeStatus: Byte? = null,
    /** Total input power */
    val totalInputPower: Int? = null,
    /** Total output power */
    val totalOutputPower: Int? = null,
    /** Remaining capacity */
    val remainingCapacity: Int? = null,
    /** Estimated remaining runtime */
    val estimatedRemainingTime: Int? = null,
    /** Estimated time until fully charged */
    val estimatedFullTime: Int? = null,
    /** Current device temperature */
    val currentTemperature: Int? = null,
    /** USB port status info */
    val usbPortStatus: List<UsbPortStatus>? = null,
    /** Battery current */
    val batteryCurrent: Int? = null,
    /** System exception status */
    val systemExceptionStatus: List<SystemException>? = null,
    /** Total charge capacity */
    val totalChargeCapacity: Long? = null,
    /** Low current mode countdown reminder switch */
    val lowCurrentModeCountdownNotify: Int? = null,
    /** Total discharge capacity */
    val totalDischargeCapacity: Long? = null,
    /** LED display mode */
    val ledDisplayMode: Byte? = null,
    /** Battery health */
    val cellHealth: Int? = null,
    /** Battery cycle count */
    val cellCycleCount: Int? = null,
    /** Max temperature among all battery cells */
    val cellMaxTemperature: Int? = null,
    /** Battery total voltage */
    val batteryTotalVoltage: Int? = null,
    /** Voltage list for all battery cells */
    val cellVoltages: List<Int>? = null,
    /** Total discharge time */
    val totalDischargeTime: Int? = null,
    /** Low current mode countdown time remaining */
    val lowCurrentModeCountdown: Int? = null
) : BaseBean {
    /** Whether the system status is OK */
    fun isSuccess(): Boolean = status == 0x00.toByte()

    /** Whether the device data is partially unavailable */
    fun isPartialDataUnavailable(): Boolean = status == 0x01.toByte()

    /** Whether the device is busy */
    fun isDeviceBusy(): Boolean = status == 0x02.toByte()

    /** Returns system exception status list, empty if null */
    fun getSystemExceptions(): List<SystemException> = systemExceptionStatus ?: emptyList()
}
