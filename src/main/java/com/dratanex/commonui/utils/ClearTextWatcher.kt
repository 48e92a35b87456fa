package com.dratanex.commonui.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/** Shows [clearView] while [editText] holds text and hides it when the text is empty. */
class ClearTextWatcher(private val editText: EditText, private val clearView: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        clearView.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
