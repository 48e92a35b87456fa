/*
 * A dialog whose rows are built in code in onCreate: one centered row per item, then a cancel row
 * whose index equals the number of items. Its window is set to full width, bottom gravity and a
 * transparent background, so the rounded background of the list shows. A listener set with
 * setItemClickListener gets each item row's index; returning true keeps the dialog open. With no
 * listener set, any tap dismisses it.
 */
package com.dratanex.iot.connect.ui.user

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dratanex.iot.connect.R

/**
 * A bottom sheet listing [items] one a row, then a cancel row. A tap on a row calls the item click
 * listener with the row's index; the sheet closes unless the listener returns true.
 */
class BottomCommonListDialog(private val items: List<String>, activity: Activity) : Dialog(activity) {
    /**
     * Null until set; any result other than true, including no listener, lets the tap dismiss.
     */
    private var itemClickListener: ((Int) -> Boolean)? = null

    fun setItemClickListener(listener: (Int) -> Boolean) {
        itemClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_dialog_round)
        }
        (items + context.getString(R.string.str100000000000037)).forEachIndexed { index, text ->
            list.addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                // Each row is at least 56 dp tall, turned into pixels by the screen density.
                minHeight = (56 * resources.displayMetrics.density).toInt()
                setOnClickListener {
                    // The cancel row, index items.size, always dismisses without calling the
                    // listener: with 3 items cancel is index 3.
                    if (index == items.size || itemClickListener?.invoke(index) != true) dismiss()
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(list)
        // Set after setContentView, so the window layout applies to the content just set.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
    }
}
