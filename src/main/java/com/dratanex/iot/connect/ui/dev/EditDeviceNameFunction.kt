/*
 * Callback that takes a new name as a String, launches renameDevice on the settings activity's
 * lifecycle scope and returns Unit without waiting.
 */
package com.dratanex.iot.connect.ui.dev

import androidx.lifecycle.lifecycleScope

import com.dratanex.common.ext.launchCoroutine

class EditDeviceNameFunction(private val activity: PB610SettingsActivity) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val newName = value as String
        activity.lifecycleScope.launchCoroutine(block = {
            activity.renameDevice(newName)
        })
        return Unit
    }
}
