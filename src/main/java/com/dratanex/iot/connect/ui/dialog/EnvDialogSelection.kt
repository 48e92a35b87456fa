/*
 * Shows a bottom confirmation dialog for a chosen country and suspends until that dialog's result
 * flow completes. For each emitted result, a matching isSpecialState check calls
 * viewModel.selectEnv, and the adapter then redraws the previously selected row and the tapped
 * row.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import env.CountryInfo2
import com.dratanex.commonui.dialog.CommonNewDialog
import com.dratanex.iot.connect.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal suspend inline fun EvnDialog.selectEnv(
    activity: FragmentActivity,
    country: CountryInfo2,
    lastData: String?,
    lastPos: Int?,
    position: Int
) {
    val title = activity.getString(R.string.str100000000000272)
    val content = activity.getString(R.string.str100000000000273)
    val yesStr = activity.getString(R.string.str100000000000040)

    val dialog = CommonNewDialog<Any>()
    dialog.customContent = content
    // Any existing arguments are reused so other keys survive, while putAll overwrites keys of the
    // same name.
    val arguments = dialog.arguments ?: Bundle(0)
    arguments.putAll(
        bundleOf(
            "title" to title,
            "content" to content,
            "positive" to yesStr,
            "negative" to "",
            "dialogGravity" to Gravity.BOTTOM,
            "cancelable" to true,
            "cancelOutside" to true,
            "showClose" to true,
            "contentAlignment" to 4,
            "buttonLayout" to 0
        )
    )
    // Reassigning matters when a fresh Bundle was created above, since those values would
    // otherwise never reach the dialog.
    dialog.arguments = arguments

    dialog.showFlow(activity.supportFragmentManager, "")
        .onEach {
            if (it.isSpecialState()) {
                viewModel.selectEnv(country)
            }
            // A non-null lastData becomes the adapter's selectedCountry, whatever the dialog
            // result was.
            lastData?.let {
                adapter?.selectedCountry = it
            }
            // A null lastPos falls back to row 0.
            adapter?.notifyItemChanged(lastPos ?: 0)
            adapter?.notifyItemChanged(position)
        }
        .collect()
}
