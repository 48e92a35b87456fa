/*
 * Bottom sheet whose title and tip texts are cleared once its view exists; the cancel and sure
 * buttons, when the layout has them, both just dismiss it.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import basedialog.BaseBottomSheetDialog
import com.dratanex.iot.connect.R

class TipBottomDialog protected constructor() : BaseBottomSheetDialog(0) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById throws if either view is missing, unlike the optional button lookups
        // below.
        val titleTv = view.requireViewById<TextView>(R.id.title)
        val tipTv = view.requireViewById<TextView>(R.id.tv_tip)
        titleTv.text = null
        tipTv.text = null
        view.findViewById<View?>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<View?>(R.id.tv_sure)?.setOnClickListener {
            dismiss()
        }
    }
}
