/*
 * Holds one immutable snapshot of a power bank's readings, settings, identity data, exception
 * history and summary rows. Every property has a default: null for scalars and an empty list for
 * most collections, so a snapshot can be built from any subset of values. No parsing or validation
 * happens here, so paired fields such as chargeStateValue and chargeStateEnum are never checked
 * against each other.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.BitmapFlag

/**
 * As a data class it is updated through copy and compared by value. hasData stays false unless a
 * caller sets it, and productionTestData, unlike the other lists, defaults to null, so absent and
 * empty test data stay distinguishable.
 */
data class PowerBankDataBaseState(
    val soc: Float? = null,
    val chargeStateValue: Byte? = null,
    val chargeStateEnum: String? = null,
    val chargeDischargeStatus: Byte? = null,
    val estimatedFullTimeMinutes: Int? = null,
    val estimatedRemainingTimeMinutes: Int? = null,
    val temperatureCelsius: Int? = null,
    /** 当前工作模式对应的枚举值名称 */
    val operatingModeEnum: String? = null,
    val totalInputPower: Double? = null,
    val totalOutputPower: Double? = null,
    val usbPorts: List<PowerBankUsbPortState> = emptyList(),
    val systemExceptionBits: List<Int> = emptyList(),
    val systemExceptionFlags: List<BitmapFlag> = emptyList(),
    val cellHealth: Int? = null,
    val cellVoltages: List<Int> = emptyList(),
    val cellCycleCount: Int? = null,
    val totalDischargeCapacity: Long? = null,
    val totalDischargeTime: Int? = null,
    val firmwareVersionDisplay: String? = null,
    val serialNumber: String? = null,
    val deviceSerialNumber: String? = null,
    val productionTestData: List<Byte>? = null,
    val batteryManufacturer: String? = null,
    val batteryModel: String? = null,
    val batteryProductionDate: Long? = null,
    val batterySeriesCount: Int? = null,
    val ratedPower: Int? = null,
    val ratedPowerDecimal: Int? = null,
    val maxChargePower: Int? = null,
    val maxChargePowerDecimal: Int? = null,
    val maxDischargePower: Int? = null,
    val maxDischargePowerDecimal: Int? = null,
    val lcdWidth: Int? = null,
    val lcdHeight: Int? = null,
    val lcdColorDepth: Int? = null,
    val supportedImageFormats: Byte? = null,
    val performanceMode: Byte? = null,
    val priorityPort: Int? = null,
    val customPortPowers: List<Int> = emptyList(),
    val lowCurrentMode: Byte? = null,
    val screenOrientation: Byte? = null,
    val systemLanguage: Byte? = null,
    val textColor: Byte? = null,
    val historyRecords: List<PowerBankExceptionRecordState> = emptyList(),
    val summaryItems: List<Map<String, Any?>> = emptyList(),
    val hasData: Boolean = false
) : BaseBean
