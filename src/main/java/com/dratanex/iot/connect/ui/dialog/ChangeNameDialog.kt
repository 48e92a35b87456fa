/*
 * A fixed-size DialogFragment that lets the user type a name, keeps the field from holding only
 * whitespace, and refuses to save an empty name. onCreateView inflates the layout, wires the
 * cancel and save text views and attaches the text watcher. onStart then sizes the window and
 * turns off back-press and outside-touch cancelling, so only those two views close it. Saving with
 * an empty field shows a toast and keeps the dialog open; otherwise the dialog is dismissed.
 */
package com.dratanex.iot.connect.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dratanex.common.utils.ToastUtils
import com.dratanex.iot.connect.R

class ChangeNameDialog : DialogFragment() {
    private var nameInput: EditText? = null
    private var titleView: TextView? = null
    private var hintView: TextView? = null
    private var accentView: TextView? = null

    @SuppressLint("ObjectAnimatorBinding")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        arguments: Bundle?
    ): View {
        // The title feature has to be requested before any content is attached to the dialog
        // window.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated without a parent, so the root's layout params are ignored; the real size is set
        // in onStart.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_change_name, null, false)
        titleView = view.findViewById(R.id.title)
        nameInput = view.findViewById(R.id.et_name)
        hintView = view.findViewById(R.id.hint)
        accentView = view.findViewById(R.id.accent)
        hintView?.setOnClickListener {
            onCancelClicked()
        }
        accentView?.setOnClickListener {
           onSaveClicked()
        }
        // The API 35 guard keeps older devices from calling a method they do not have; false stops
        // locale-preferred line height from being used as a minimum.
        if (Build.VERSION.SDK_INT >= 35) {
            nameInput?.setLocalePreferredLineHeightForMinimumUsed(false)
        }
        nameInput?.addTextChangedListener(object  : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Input that is only whitespace is replaced by an empty prefix of its trimmed form
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                val ss: Editable? = nameInput?.text
                val filterChar = ss.toString().trim()
                // The cursor is read before setText and then clamped to the new length, which is
                // 0. Example: "   " with the cursor at 3 becomes "" with the cursor at min(3, 0) =
                // 0. The setText call re-enters this method, but the text is then empty, so the
                // condition is false and there is no loop.
                val selectionStart = android.text.Selection.getSelectionEnd(ss)
                if (filterChar.isEmpty() && ss.toString().isNotEmpty()) {
                    val result = filterChar.substring(0, 0)
                    nameInput?.setText(result)
                    android.text.Selection.setSelection(nameInput?.text,
                        if (selectionStart > nameInput?.text?.length!!) nameInput?.text!!.length else selectionStart)
                }
            }
            override fun afterTextChanged(editable: Editable?) {
            }
        })
        // Clears the title text; the hint below comes from a string resource.
        titleView?.text = null
        nameInput?.hint = getString(R.string.str120000000000011)
        return view
    }

    /**
     * The window exists only after the dialog starts, so its size is set here. Example with
     * density 2.75: 310 × 2.75 + 0.5 = 853 px wide, and 180 × 2.75 + 0.5 = 495.5, truncated to 495
     * px tall.
     */
    override fun onStart() {
        super.onStart()
        val d: Dialog? = dialog
        if (d != null) {
            d.window!!.setLayout(
                (310 * requireContext().resources.displayMetrics.density + 0.5f).toInt(),
                (180 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
            )
            d.window!!.setBackgroundDrawable(requireContext().getDrawable(R.drawable.bg_dialog_round))
            d.setCancelable(false)
            d.setCanceledOnTouchOutside(false)
        }
    }



    private fun onCancelClicked(){
        body()
    }

    private fun body() {
        dismiss()
    }

    private fun onSaveClicked() {
        // Only an empty field is rejected; a name with spaces around other characters passes,
        // because the watcher clears only whitespace-only input.
        if ((nameInput?.text?.length ?: 0) <= 0) {
            val activity = activity
            // The toast is skipped when the fragment is no longer attached, but the method still
            // returns without dismissing.
            if (activity != null) {
                val color = activity.getColor(R.color.black_title)
                ToastUtils.showToast(color, 52, activity.applicationContext, getString(R.string.str100000000000279))
            }
            return
        }
        dismiss()
        if (nameInput?.text.toString().equals(null)) {
            return
        }

    }

}
