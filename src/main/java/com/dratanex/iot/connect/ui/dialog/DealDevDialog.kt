/*
 * Shows a bottom sheet whose view hides the ll_break row, blanks the tv_name text, and wires the
 * rename, break, delete and close views so that a tap on any of them just dismisses the sheet.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import basedialog.BaseBottomSheetDialog
import com.dratanex.iot.connect.R

class DealDevDialog protected constructor() : BaseBottomSheetDialog(0) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.ll_break)?.visibility = View.GONE

        // requireViewById throws if tv_name is absent, whereas the other lookups use findViewById
        // with a safe call and silently skip a missing view.
        view.requireViewById<TextView>(R.id.tv_name).text = null
        view.findViewById<View>(R.id.ll_rename)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.ll_break)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.ll_delete)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
    }
}
