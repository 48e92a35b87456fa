package com.dratanex.care.domain.model

import com.dratanex.care.domain.model.ExceptionLevel.SEVERE
import com.dratanex.care.domain.model.ExceptionLevel.WARNING

/**
 * The power bank's system exceptions, one per bit of its systemException bitmap (the bit index is
 * the id exception records and the detail screen's exception ids carry). The tree has no bit table:
 * the bits follow the order the text maps list the types in; the levels are the plain reading of
 * each name (protection faults severe, the rest warnings).
 */
enum class SystemExceptionType(val level: ExceptionLevel) {
    HIGH_TEMP_CHARGE(SEVERE), HIGH_TEMP_DISCHARGE(SEVERE), STANDBY_TEMP_HIGH(WARNING),
    OVER_CURRENT_CHARGE(SEVERE), OVER_CURRENT_DISCHARGE(SEVERE), SHORT_CIRCUIT(SEVERE), OVER_VOLTAGE(SEVERE),
    LOW_TEMP_CHARGE(WARNING), LOW_TEMP_DISCHARGE(WARNING), CELL_VOLTAGE_HIGH(WARNING),
    CELL_2_OVER_VOLTAGE_CRITICAL(SEVERE), CELL_3_OVER_VOLTAGE_CRITICAL(SEVERE),
    CELL_4_OVER_VOLTAGE_CRITICAL(SEVERE), CELL_5_OVER_VOLTAGE_CRITICAL(SEVERE),
    CHARGE_TEMP_HIGH(WARNING), DISCHARGE_TEMP_HIGH(WARNING), INPUT_UNDER_VOLTAGE(WARNING),
    CELL_OVER_VOLTAGE(SEVERE), CELL_UNDER_VOLTAGE(WARNING), CELL_IMBALANCE(WARNING), CELL_FAULT(SEVERE),
    LOW_BATTERY(WARNING), CELL_AGING(WARNING), CHARGE_ABNORMAL(WARNING), DISCHARGE_ABNORMAL(WARNING),
    CHARGE_REVERSE(SEVERE);

    companion object {
        /** The type of bit [id], or null for a bit the app does not know. */
        fun findById(id: Int): SystemExceptionType? = entries.getOrNull(id)
    }
}
