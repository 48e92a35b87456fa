/*
 * Callback whose kind selects one of two jobs: kind 0 turns a SystemExceptionType into localized
 * text for the log-record screen, and any other kind forwards a chosen WallpaperState to the
 * screen-settings view model. The host is cast to the activity that kind needs, so pairing a kind
 * with the wrong activity or value type throws ClassCastException.
 */
package com.dratanex.iot.connect.ui.dev

import com.dratanex.care.domain.model.SystemExceptionType
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.WallpaperState

class ExceptionTextOrWallpaperFunction(
    private val host: PB610BaseActivity,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val activity = host as PB610LogRecordActivity
            val type = value as SystemExceptionType
            // The when has no else branch, so as an expression it must cover every
            // SystemExceptionType, and a new type will not compile here until it is mapped.
            // Related types share one string; for example, all three high-temperature types
            // resolve to the same resource.
            val textRes = when (type) {
                SystemExceptionType.HIGH_TEMP_CHARGE,
                SystemExceptionType.HIGH_TEMP_DISCHARGE,
                SystemExceptionType.STANDBY_TEMP_HIGH -> R.string.str100000000000222

                SystemExceptionType.OVER_CURRENT_CHARGE,
                SystemExceptionType.OVER_CURRENT_DISCHARGE -> R.string.str100000000000224

                SystemExceptionType.SHORT_CIRCUIT -> R.string.str100000000000322
                SystemExceptionType.OVER_VOLTAGE -> R.string.str100000000000225

                SystemExceptionType.LOW_TEMP_CHARGE,
                SystemExceptionType.LOW_TEMP_DISCHARGE -> R.string.str100000000000223

                SystemExceptionType.CELL_VOLTAGE_HIGH,
                SystemExceptionType.CELL_2_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_3_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_4_OVER_VOLTAGE_CRITICAL,
                SystemExceptionType.CELL_5_OVER_VOLTAGE_CRITICAL -> R.string.str100000000000319

                SystemExceptionType.CHARGE_TEMP_HIGH -> R.string.str100000000000320
                SystemExceptionType.DISCHARGE_TEMP_HIGH -> R.string.str100000000000321
                SystemExceptionType.INPUT_UNDER_VOLTAGE -> R.string.str120000000000072
                SystemExceptionType.CELL_OVER_VOLTAGE -> R.string.str120000000000067
                SystemExceptionType.CELL_UNDER_VOLTAGE -> R.string.str120000000000068
                SystemExceptionType.CELL_IMBALANCE -> R.string.str120000000000066
                SystemExceptionType.CELL_FAULT -> R.string.str120000000000065
                SystemExceptionType.LOW_BATTERY -> R.string.str120000000000073
                SystemExceptionType.CELL_AGING -> R.string.str120000000000064
                SystemExceptionType.CHARGE_ABNORMAL -> R.string.str120000000000069
                SystemExceptionType.DISCHARGE_ABNORMAL -> R.string.str120000000000071
                SystemExceptionType.CHARGE_REVERSE -> R.string.str120000000000070
            }
            // Kind 0 returns the resolved text rather than Unit.
            activity.getString(textRes)
        }
        else -> {
            val activity = host as PB610ScreenSettingsActivity
            val data = value as WallpaperState
            // Any kind other than 0 returns Unit after handing the state to selectWallpaper.
            activity.viewModel.selectWallpaper(data)
            Unit
        }
    }
}
