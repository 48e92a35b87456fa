/*
 * A full-width dialog pinned to the bottom of the screen that shows a title, a message and two
 * text buttons. onCreate inflates the layout, sizes and places the window, then applies the
 * constructor strings and the current flag and alignment fields to the views. The close and
 * negative buttons only dismiss, while the positive button hands control to confirmAction when one
 * is set. Fields are read only inside onCreate, so they must be set before the dialog is first
 * shown.
 */
package com.dratanex.iot.connect.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.PersonalCenterActivityNew

class BottomCommonDialog(
    private var title: String,
    private var message: String,
    private var positiveText:String,
    private var negativeText:String,
    activity: PersonalCenterActivityNew) : Dialog(activity) {

    /**
     * Its return value is ignored; when set, the dialog stays open unless the action itself
     * dismisses it.
     */
    var confirmAction: (() -> Any?)? = null
    private var showClose = true
    private var cancelable = true
    /**
     * Copied to the message view once in onCreate, so later changes do not reach a dialog that has
     * already been created.
     */
    var textAlignment: Int = View.TEXT_ALIGNMENT_CENTER

    private var contentView: TextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_common)
        val window = window
        // Default cancel behaviour; the cancelable check further down can turn both off again.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Full width with a transparent window background, so only the layout's own background is
        // drawn.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Writing the attributes back to the window is what makes the new gravity take effect.
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            window?.attributes = this
        }
        val titleView = requireViewById<TextView>(R.id.tvTitle)
        contentView = requireViewById<TextView>(R.id.tvContent)
        val positiveButton = requireViewById<TextView>(R.id.btn_positive)
        val negativeButton = requireViewById<TextView>(R.id.btn_negative)
        val closeBtn = requireViewById<ImageView>(R.id.iv_close)
        closeBtn.setOnClickListener {
            onCloseClicked()
        }

        positiveButton.text = positiveText
        negativeButton.text = negativeText
        // The close icon becomes INVISIBLE here, keeping its space; the showClose check runs
        // afterwards, so GONE wins when both flags are false.
        if (!cancelable){
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            negativeButton.visibility = View.GONE
            closeBtn.visibility = View.INVISIBLE
        }
        if (!showClose){
            closeBtn.visibility = View.GONE
        }
        titleView.text = title
        contentView?.text = message
        // Without a LinkMovementMethod, clickable spans in the message would not respond to taps.
        contentView?.movementMethod = LinkMovementMethod.getInstance()
        contentView?.textAlignment = textAlignment

        positiveButton.setOnClickListener {
            onConfirmClicked()
        }

        negativeButton.setOnClickListener {
            onCancelClicked()
        }
    }

    private fun onCloseClicked(){
        body()
    }

    private fun body(){
        dismiss()
    }

    // Runs the confirm action if one is set, otherwise just closes the dialog
    private fun onConfirmClicked(){
        val action = confirmAction
        if (action != null) {
            action.invoke()
            return
        }
        dismiss()
    }

    private fun onCancelClicked(){
        body()
    }


}
