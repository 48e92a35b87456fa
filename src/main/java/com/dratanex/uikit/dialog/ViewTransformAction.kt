package com.dratanex.uikit.dialog

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * 先用 [transformer] 把 view 转换为 binding，再交给 [callback] 的 binding 回调
 */
class ViewTransformAction<B : ViewBinding>(
    val transformer: (View) -> B?,
    val callback: DialogSlotBase<B>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A null binding from transformer is still passed on to the callback.
        val binding = transformer(view)
        callback.binding?.invoke(binding)
    }
}
