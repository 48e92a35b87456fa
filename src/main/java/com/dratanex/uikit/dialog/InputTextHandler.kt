/*
 * Removes spaces from both ends of newly entered text and writes the result back; otherwise it
 * restarts the dialog's input-processing job.
 */
package com.dratanex.uikit.dialog

import androidx.lifecycle.lifecycleScope
import app.text.launch
import com.dratanex.uikit.widget.UStateInputView

/**
 * 输入文本变化回调：首尾有空格时去掉首尾空格并回写，否则重新启动输入处理任务。
 */
internal class InputTextHandler(private val dialog: UInputDialog, private val inputView: UStateInputView) :
    (CharSequence?) -> Unit {

    override fun invoke(text: CharSequence?) {
        val trimmed = text?.toString()
        // Only the space character counts here; tabs or newlines do not start trimming.
        if (trimmed != null && (trimmed.startsWith(' ') || trimmed.endsWith(' '))) {
            val previous = trimmed.length
            val trim = trimmed.trim { it == ' ' }
            val after = trim.length
            val trimLength = previous - after
            // 按去掉的字符数回退光标，并限制在新文本范围内。
            val position = (inputView.editText.selectionStart - trimLength).coerceIn(0, trim.length)
            inputView.setText(trim)
            inputView.editText.setSelection(position)
        } else {
            // The previous job is replaced, so dialog.job always refers to the run started for the
            // latest text.
            dialog.job?.cancel()
            dialog.job = dialog.viewLifecycleOwner.lifecycleScope.launch {
                dialog.configureInputBlock()
            }
        }
    }
}
