/*
 * Callback whose kind picks one of four jobs. Kind 0 opens the camera or picker from the first
 * chosen UActionItem. Kind 1 removes the device from the bind list and goes to the main route.
 * Kind 2 adds a MAC to route params. Other kinds map a SystemExceptionType to coarser text than
 * ExceptionTextOrWallpaperFunction gives. Payload and value are cast per kind, so a mismatched
 * pair throws ClassCastException.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.appcompat.app.AppCompatActivity

import com.dratanex.care.domain.model.SystemExceptionType
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.UActionItem
import app.route.CommonRoute
import navigation.MessageDispatcher
import navigation.navigate

class MultiActionFunction(
    private val payload: Any?,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            payload as PB610ScreenSettingsActivity
            val items = value as List<*>
            // Only the first item's id is checked; an empty list, a null item or an unknown id
            // does nothing.
            when ((items.firstOrNull() as UActionItem?)?.itemId) {
                "take_photo" -> payload.launchCamera()
                "select_from_album" -> payload.launchPicker()
            }
            Unit
        }

        1 -> {
            payload as PB610DetailActivity
            value as AppCompatActivity
            // The device is removed before navigating, and the activity passed as value, not the
            // payload, is finished last.
            payload.viewModel.removeDeviceFromBindList()
            CommonRoute.Main.navigate()
            value.finish()
            Unit
        }

        2 -> {
            value as MessageDispatcher.RouteParams
            // Unlike DeviceMacNavigationFunction, the MAC here must be a non-null String, or the
            // cast throws.
            value.putParams("extra_device_mac", payload as String)
            Unit
        }

        else -> {
            val activity = payload as PB610LogRecordActivity
            val type = value as SystemExceptionType
            // All high-temperature types share one string. Current, voltage, cell and charge
            // faults share another, low temperature has a third, and CELL_OVER_VOLTAGE has its
            // own.
            val textRes = when (type) {
                SystemExceptionType.HIGH_TEMP_CHARGE,
                SystemExceptionType.HIGH_TEMP_DISCHARGE,
                SystemExceptionType.CHARGE_TEMP_HIGH,
                SystemExceptionType.DISCHARGE_TEMP_HIGH,
                SystemExceptionType.STANDBY_TEMP_HIGH -> R.string.str100000000000228

                SystemExceptionType.OVER_CURRENT_CHARGE,
                SystemExceptionType.OVER_CURRENT_DISCHARGE,
                SystemExceptionType.SHORT_CIRCUIT,
                SystemExceptionType.OVER_VOLTAGE,
                SystemExceptionType.CELL_VOLTAGE_HIGH,
                SystemExceptionType.CELL_2_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_3_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_4_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_5_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.INPUT_UNDER_VOLTAGE,
                SystemExceptionType.CELL_UNDER_VOLTAGE,
                SystemExceptionType.CELL_IMBALANCE,
                SystemExceptionType.CELL_FAULT,
                SystemExceptionType.LOW_BATTERY,
                SystemExceptionType.CELL_AGING,
                SystemExceptionType.CHARGE_ABNORMAL,
                SystemExceptionType.DISCHARGE_ABNORMAL,
                SystemExceptionType.CHARGE_REVERSE -> R.string.str100000000000226

                SystemExceptionType.LOW_TEMP_CHARGE,
                SystemExceptionType.LOW_TEMP_DISCHARGE -> R.string.str100000000000227

                SystemExceptionType.CELL_OVER_VOLTAGE -> R.string.str120000000000063
            }
            activity.getString(textRes)
        }
    }
}
