/*
 * With mode 0, it treats the fragment as a UActionSheet and restarts a debounced search for each
 * query, returning Unit. Any other mode stores the string under BaseDialogFragment_REQUEST and
 * returns the fragment.
 */
package com.dratanex.uikit.dialog

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.text.launch

/**
 * 作用于对话框 Fragment 的回调：mode 为 0 时处理 [UActionSheet] 的搜索关键字变化（防抖），
 * 否则把请求键写入 Fragment 参数并返回该 Fragment。
 */
class DialogFragmentFunction(
    val fragment: BaseDialogFragment<*, *>,
    val mode: Int
) : (Any?) -> Any {

    override fun invoke(o: Any?): Any {
        return when (mode) {
            0 -> {
                val sheet = fragment as UActionSheet
                val query = (o as CharSequence?)?.toString() ?: ""
                // Cancels the previous job so that only the newest query's job runs; a null input
                // becomes "".
                sheet.searchJob?.cancel()
                val viewLifecycleOwner = sheet.viewLifecycleOwner
                sheet.searchJob = viewLifecycleOwner.lifecycleScope.launch(sheet.debounceSearchKeyChanged(query))
                Unit
            }
            else -> {
                val request = o as String
                // With no arguments, a new empty bundle is created and assigned back.
                val arguments = fragment.arguments ?: Bundle(0)
                arguments.putString("BaseDialogFragment_REQUEST", request)
                fragment.arguments = arguments
                fragment
            }
        }
    }
}
