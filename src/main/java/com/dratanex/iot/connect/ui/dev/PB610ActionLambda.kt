/*
 * Implements three unrelated callbacks in one Function1, chosen by kind: 0 turns a language picker
 * selection into a device language command, 1 copies a device MAC into navigation parameters, and
 * any other value turns a battery exception type into a display string. receiver and value are
 * cast to the types each branch expects, so pairing a kind with the wrong objects throws
 * ClassCastException. Only the last branch returns something other than Unit.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.lifecycle.lifecycleScope
import com.dratanex.care.domain.model.SystemExceptionType
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.UActionItem
import navigation.MessageDispatcher

/**
 * Shared callback; [kind] selects which handler runs for [receiver].
 */
class PB610ActionLambda(
    val receiver: Any?,
    val kind: Int,
) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val activity = receiver as PB610SettingsActivity
                val list = value as List<*>
                // Only the first selected item decides the language; an empty list gives null and
                // falls through to code 0.
                val firstItem = list.firstOrNull() as UActionItem?
                val i = if (firstItem?.itemId == "english") {
                    2
                } else {
                    0
                }
                // The device call runs in a coroutine tied to the activity lifecycle, so invoke
                // returns before the language is actually set.
                activity.lifecycleScope.launchCoroutine { activity.setDeviceLanguage(i.toByte()) }
                return Unit
            }

            1 -> {
                val mac = receiver as String?
                val navigation = value as MessageDispatcher.RouteParams
                // A null MAC leaves the route parameters unchanged instead of storing a null
                // entry.
                mac?.let { navigation.putParams("extra_device_mac", it) }
                return Unit
            }

            else -> {
                val activity = receiver as PB610LogRecordActivity
                val type = value as SystemExceptionType
                // Used as an expression, this when must cover every SystemExceptionType, so a new
                // enum constant will not compile until it is mapped to a message here.
                val resId =
                    when (type) {
                        SystemExceptionType.HIGH_TEMP_CHARGE,
                        SystemExceptionType.HIGH_TEMP_DISCHARGE,
                        SystemExceptionType.CHARGE_TEMP_HIGH,
                        SystemExceptionType.DISCHARGE_TEMP_HIGH,
                        SystemExceptionType.STANDBY_TEMP_HIGH,
                        -> R.string.str100000000000228

                        SystemExceptionType.OVER_VOLTAGE,
                        SystemExceptionType.OVER_CURRENT_CHARGE,
                        SystemExceptionType.OVER_CURRENT_DISCHARGE,
                        SystemExceptionType.SHORT_CIRCUIT,
                        SystemExceptionType.CELL_2_OVER_VOLTAGE_CRITICAL,
                        SystemExceptionType.CELL_3_OVER_VOLTAGE_CRITICAL,
                        SystemExceptionType.CELL_4_OVER_VOLTAGE_CRITICAL,
                        SystemExceptionType.CELL_5_OVER_VOLTAGE_CRITICAL,
                        SystemExceptionType.CELL_VOLTAGE_HIGH,
                        SystemExceptionType.INPUT_UNDER_VOLTAGE,
                        SystemExceptionType.CELL_UNDER_VOLTAGE,
                        SystemExceptionType.CELL_IMBALANCE,
                        SystemExceptionType.CELL_FAULT,
                        SystemExceptionType.LOW_BATTERY,
                        SystemExceptionType.CELL_AGING,
                        SystemExceptionType.CHARGE_ABNORMAL,
                        SystemExceptionType.DISCHARGE_ABNORMAL,
                        SystemExceptionType.CHARGE_REVERSE,
                        -> R.string.str100000000000226

                        SystemExceptionType.LOW_TEMP_CHARGE,
                        SystemExceptionType.LOW_TEMP_DISCHARGE,
                        -> R.string.str100000000000227

                        SystemExceptionType.CELL_OVER_VOLTAGE,
                        -> R.string.str120000000000063
                    }
                return activity.getString(resId)
            }
        }
    }
}
