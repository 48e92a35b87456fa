/*
 * Listener for checked-state changes used as a negative case: each change passes one tagged
 * message, carrying the new isChecked value, to appendLog with this object's state and log.
 */
package com.dratanex.iot.connect.ui.demo

import android.widget.CompoundButton
import androidx.compose.runtime.MutableState

/** 反例：OnCheckedChangeListener，不应被 hook。 */
class CheckedChangeLogger(
    private val log: StringBuilder,
    private val state: MutableState<String>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        appendLog(state, "[12-CheckedChange] isChecked=$isChecked — 不应被hook", log)
    }
}
