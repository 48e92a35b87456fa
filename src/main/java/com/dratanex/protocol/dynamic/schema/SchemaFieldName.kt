/*
 * Holds the string keys of schema fields as constants in nested objects, one per area: status, USB
 * port, user config, device info, notify and exception history. Each key is a const val, so its
 * string is inlined into every caller at compile time, and changing a value needs those callers
 * rebuilt. A constant's name does not always match its string, so code must match on the string
 * value.
 */
package com.dratanex.protocol.dynamic.schema

object SchemaFieldName {
    object Status {
        const val SOC = "soc"
        /**
         * This key differs from CHARGE_STATE's "chargeState"; the two keys are distinct.
         */
        const val CHARGE_DISCHARGE_STATUS = "chargeDischargeStatus"
        const val TEMPERATURE = "temperature"
        const val USB_PORT_STATUS = "usbPortStatus"
        const val CHARGE_STATE = "chargeState"
        const val OPERATING_MODE = "operatingMode"
        const val SYSTEM_EXCEPTION = "systemException"
        const val ESTIMATED_REMAINING_TIME = "estimatedRemainingTime"
        const val ESTIMATED_FULL_TIME = "estimatedFullTime"
        const val TOTAL_DISCHARGE_TIME = "totalDischargeTime"
        const val CELL_VOLTAGES = "cellVoltages"
        const val CELL_HEALTH = "cellHealth"
        const val TOTAL_DISCHARGE_CAPACITY = "totalDischargeCapacity"
        const val CELL_CYCLE_COUNT = "cellCycleCount"
        const val TOTAL_INPUT_POWER = "totalInputPower"
        const val TOTAL_OUTPUT_POWER = "totalOutputPower"
    }

    object UsbPort {
        const val NAME = "name"
        const val PORT_STATE = "portState"
        const val PORT_POWER = "portPower"
        const val CURRENT = "current"
        const val VOLTAGE = "voltage"
    }

    object UserConfig {
        const val LOW_CURRENT_MODE = "lowCurrentMode"
        const val TEXT_COLOR = "textColor"
        const val PORT_PROTOCOL_POLICY = "portProtocolPolicy"
        const val PRIORITY_PORT = "priorityPort"
        const val SCREEN_ORIENTATION = "screenOrientation"
        const val SYSTEM_LANGUAGE = "systemLanguage"
        const val PERFORMANCE_MODE = "performanceMode"
        /**
         * Three distinct serial-number keys exist in this file: this one, DeviceInfo.SERIAL_NUMBER
         * and DeviceInfo.DEVICE_SERIAL_NUMBER.
         */
        const val PRODUCTION_SERIAL_NUMBER = "productionSerialNumber"
        const val SYSTEM_TIME = "systemTime"
        /**
         * This key is separate from PERFORMANCE_MODE, and the two strings differ only by the "Id"
         * suffix.
         */
        const val PERFORMANCE_MODE_ID = "performanceModeId"
        const val CUSTOM_PORT_POWERS = "customPortPowers"
    }

    object DeviceInfo {
        const val RATED_POWER = "ratedPower"
        /**
         * Each *_DECIMAL key is its own string and does not share the key of the constant it sits
         * next to.
         */
        const val RATED_POWER_DECIMAL = "ratedPowerDecimal"
        const val MAX_DISCHARGE_POWER = "maxDischargePower"
        const val MAX_DISCHARGE_POWER_DECIMAL = "maxDischargePowerDecimal"
        const val MAX_CHARGE_POWER = "maxChargePower"
        const val MAX_CHARGE_POWER_DECIMAL = "maxChargePowerDecimal"
        const val BATTERY_SERIES_COUNT = "batterySeriesCount"
        const val LCD_WIDTH = "lcdWidth"
        const val LCD_HEIGHT = "lcdHeight"
        const val FIRMWARE_VERSION = "firmwareVersion"
        const val LCD_COLOR_DEPTH = "lcdColorDepth"
        const val SERIAL_NUMBER = "serialNumber"
        /**
         * The constant name and its string differ; the key used is "productionDate".
         */
        const val BATTERY_PRODUCTION_DATE = "productionDate"
        /**
         * The constant name and its string differ; the key used is "batteryVendor".
         */
        const val BATTERY_MANUFACTURER = "batteryVendor"
        const val DEVICE_SERIAL_NUMBER = "deviceSerialNumber"
        /**
         * The constant name and its string differ; the key used is "cell1Code".
         */
        const val BATTERY_MODEL = "cell1Code"
        const val PRODUCTION_TEST_DATA = "productionTestData"
        const val SUPPORTED_IMAGE_FORMATS = "supportedImageFormats"
    }

    object Notify {
        const val SOURCE_CMD = "sourceCmd"
        const val EVENT_TYPE = "eventType"
    }

    object ExceptionHistory {
        const val COUNT = "count"
        /**
         * HISTORY_LIST and SUMMARY_LIST are two separate keys within this group.
         */
        const val HISTORY_LIST = "historyList"
        const val TIMESTAMP = "timestamp"
        const val LEVEL = "level"
        const val VALUE = "value"
        const val BIT_INDEX = "bitIndex"
        const val SUMMARY_LIST = "summaryList"
    }
}
