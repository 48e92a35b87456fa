/*
 * Centered dialog showing an optional title, a tip and sure and cancel buttons, all taken from
 * constructor values. onCreateView inflates the layout and binds texts and clicks; onStart then
 * sizes the window, sets a rounded background and blocks back-press and outside-touch cancelling.
 * The sure button calls cancelListener when one is set and otherwise dismisses the dialog.
 */
package com.dratanex.iot.connect.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dratanex.iot.connect.R

class TipTitleDialog(val title:String? = null, val tip:String? = null, val sure:String? = null, val cancelText:String? = null) : DialogFragment(){

    var titleView: TextView? = null
    var tipView: TextView? = null
    var cancelView: TextView? = null
    var sureView: TextView? = null
    var cancelListener: CancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored from saved state has lost its texts and listener, so it closes instead
        // of showing again.
        if (savedInstanceState != null) dismiss()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title bar feature must be removed before content is attached to the dialog window.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view: View = LayoutInflater.from(this.activity)
            .inflate(R.layout.dialog_tip_titil, null, false)
        titleView = view.findViewById(R.id.title)
        tipView = view.findViewById(R.id.tv_tip)
        cancelView = view.findViewById(R.id.tv_cancel)
        sureView = view.findViewById(R.id.tv_sure)

        // A null or empty title hides the title view entirely.
        if(title.isNullOrEmpty()){
            titleView?.visibility = View.GONE
        }

        // 有监听时交给监听处理，否则直接关闭
        sureView?.setOnClickListener {
            // onCancel returns Unit, never null, so once a listener is set the sure button does
            // not dismiss; the listener has to do it.
            cancelListener?.onCancel()?:run{
                dismiss()
            }
        }

        cancelView?.setOnClickListener {
            dismiss()
        }

        titleView?.text =  title
        tipView?.text =tip

        // Null or empty button texts leave the layout's default labels in place.
        if(!sure.isNullOrEmpty()){
            sureView?.text = sure
        }

        if(!cancelText.isNullOrEmpty()){
            cancelView?.text = cancelText
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val dialogWindow = it.window!!
            requireContext().let { context ->
                val scale = context.resources.displayMetrics.density
                // Rounds 310 dp to whole pixels: at density 3.0, 930 + 0.5 is 930.5, giving 930.
                val dialogWidth = (310 * scale + 0.5f).toInt()
                dialogWindow.setLayout(
                    dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            it.window!!.setBackgroundDrawable(requireContext().getDrawable(
                R.drawable.bg_dialog_round
            ))
            // Only the two buttons can close the dialog.
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
        }

    }


    /**
     * Called by the sure button, not the cancel button.
     */
    fun interface CancelListener{

        fun onCancel()
    }
}
