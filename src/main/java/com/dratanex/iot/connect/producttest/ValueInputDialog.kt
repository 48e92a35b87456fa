/*
 * Shows a dialog that asks for one value and takes its title, hint, default text and input mode
 * from fragment arguments read in onViewCreated. onCreate removes the title bar, onCreateView
 * inflates the layout, and onStart widens the window. Cancel closes the dialog. Confirm closes it
 * only when the field holds text; otherwise it sets an error on the field.
 */
package com.dratanex.iot.connect.producttest

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.dratanex.iot.connect.R

class ValueInputDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_value_input, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here because it exists by onStart. The width is 80% of the screen,
        // so 1080 px gives 864.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = arguments?.getString("title") ?: ""
        val hint = arguments?.getString("hint") ?: ""
        val defaultValue = arguments?.getString("default_value") ?: ""
        // Missing arguments or a missing input_type key both give 0, so the field defaults to
        // number entry.
        val inputType = arguments?.getInt("input_type") ?: 0

        val tvTitle = view.requireViewById<TextView>(R.id.tv_dialog_title)
        val etValue = view.requireViewById<EditText>(R.id.et_value_input)
        val btnCancel = view.requireViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = view.requireViewById<MaterialButton>(R.id.btn_confirm)

        tvTitle.text = title
        etValue.hint = hint
        etValue.setText(defaultValue)

        // Any other code keeps the input type set by the layout.
        when (inputType) {
            0 -> etValue.inputType = InputType.TYPE_CLASS_NUMBER
            1 -> etValue.inputType = InputType.TYPE_CLASS_TEXT
        }

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnConfirm.setOnClickListener {
            val value = etValue.text.toString()
            if (value.isNotEmpty()) {
                dismiss()
            } else {
                etValue.error = if (inputType == 0) "请输入数值" else "请输入内容"
            }
        }
    }
}
