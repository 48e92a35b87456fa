/*
 * A bottom-anchored dialog with a title, a message and two stacked buttons. Text and cancel
 * behaviour come from its arguments, and each view is hidden when its text is empty. Fields set
 * before onCreate act as defaults that arguments with the same key overwrite. Each button reports
 * a different DialogState through sendResult and then closes the dialog.
 */
package com.dratanex.iot.connect.ui.dialog.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import databinding.DialogVerticalButtonCommonBinding

class VerticalButtonCommonDialog<D : Any> : BaseDialogFragment<DialogVerticalButtonCommonBinding, D>() {
    var titleText: CharSequence = ""
    var contentText: CharSequence = ""
    var positiveText: CharSequence = ""
    var negativeText: CharSequence = ""
    override val layoutRes: Int
        get() = R.layout.dialog_vertical_button_common
    override val gravity = Gravity.BOTTOM
    /**
     * Read lazily from the "cancelOnTouchOutside" key. It stays true when there are no arguments
     * or the key is absent.
     */
    private val cancelOnTouchOutside: Boolean by lazy {
        arguments?.getBoolean("cancelOnTouchOutside", true) ?: true
    }
    private val cancelOnBackPress: Boolean by lazy {
        arguments?.getBoolean("cancelOnBackPress", true) ?: true
    }
    /**
     * The back-press flag drives cancelable, so passing false for "cancelOnBackPress" blocks the
     * back key from closing the dialog.
     */
    override val cancelable: Boolean
        get() = cancelOnBackPress


    override val canceledOnTouchOutside: Boolean
        get() = cancelOnTouchOutside


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only keys that are present replace a field, because the current value is the fallback.
        // With no arguments, values set directly on the instance stay as they are.
        arguments?.let {
            titleText = it.getCharSequence("title", titleText)
            contentText = it.getCharSequence("content", contentText)
            positiveText = it.getCharSequence("positive", positiveText)
            negativeText = it.getCharSequence("negative", negativeText)
        }
    }

    override fun createBinding(view: View): DialogVerticalButtonCommonBinding =
        DialogVerticalButtonCommonBinding.bind(view)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        binding.tvTitle.text = titleText
        // An empty string hides the view. For example, an empty negativeText leaves a single
        // positive button.
        binding.tvTitle.isVisible = titleText.isNotEmpty()
        binding.tvContent.text = contentText
        binding.tvContent.isVisible = contentText.isNotEmpty()
        binding.btnPositive.text = positiveText
        binding.btnPositive.isVisible = positiveText.isNotEmpty()
        binding.btnNegative.text = negativeText
        binding.btnNegative.isVisible = negativeText.isNotEmpty()
        // The result is sent before dismiss(), so it goes out while the fragment is still showing.
        // The positive button reports IdleState and the negative button reports EmptyState.
        binding.btnPositive.setOnClickListener {
            sendResult(DialogState.IdleState())
            dismiss()
        }
        binding.btnNegative.setOnClickListener {
            sendResult(DialogState.EmptyState())
            dismiss()
        }
    }

}
