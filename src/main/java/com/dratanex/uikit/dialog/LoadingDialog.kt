/*
 * A centered, undimmed loading dialog showing a progress bar and an optional line of text,
 * configured only through fragment arguments. Both cancelable and cancel-on-outside-touch follow
 * ARG_CANCELABLE, which defaults to false. The view binding is built by hand from the inflated
 * layout. The text comes from a char-sequence argument or a string-resource argument. On teardown
 * the dialog clears LoadingDialogHelper's shared reference, but only if it still points to this
 * instance.
 */
package com.dratanex.uikit.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import pf.LoadingDialogBinding

/**
 * 加载弹窗：展示 ProgressBar + 可选文案。
 * 支持通过参数控制点击外部是否可关闭。
 */
class LoadingDialog : BaseDialogFragment<LoadingDialogBinding, Any>() {

    override val layoutRes: Int = R.layout.uikit_dialog_loading

    override val gravity: Int = Gravity.CENTER

    override val backgroundDrawable: ColorDrawable = ColorDrawable(Color.TRANSPARENT)

    override val canceledOnTouchOutside: Boolean get() = cancelable

    override val cancelable: Boolean get() = arguments?.getBoolean(ARG_CANCELABLE, false) ?: false

    /**
     * The window is sized to its content and the dim flag is cleared after super.onStart, so these
     * settings come after the base class's own start handling.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // 清除 FLAG_DIM_BEHIND
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun createBinding(view: View): LoadingDialogBinding {
        // The progress bar is checked first, then the text view. missingId records whichever is
        // absent so the exception names it. The progress bar is only checked and is not kept in
        // the binding.
        var missingId = R.id.pb_loading
        if (ViewBindings.findChildViewById<ProgressBar>(view, R.id.pb_loading) != null) {
            missingId = R.id.tv_loading_text
            val loadingText = ViewBindings.findChildViewById<TextView>(view, R.id.tv_loading_text)
            if (loadingText != null) {
                return LoadingDialogBinding(view as LinearLayout, loadingText)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        val textFromArgs = arguments?.getCharSequence(ARG_LOADING_TEXT)
        val resId = arguments?.getInt(ARG_LOADING_TEXT_RES, 0) ?: 0
        // A non-empty text argument wins, then a nonzero resource id. Otherwise the text is empty,
        // and setLoadingText then hides the text view.
        val text = when {
            !textFromArgs.isNullOrEmpty() -> textFromArgs
            resId != 0 -> getText(resId)
            else -> ""
        }
        setLoadingText(text)
    }

    fun setLoadingText(text: CharSequence): Boolean {
        // Returns false without touching the binding while the fragment is detached or has no
        // view, so callers can tell the text was not applied.
        if (!isAdded || view == null) return false
        binding.tvLoadingText.apply {
            visibility = if (text.isBlank()) View.GONE else View.VISIBLE
            setText(text)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer loading dialog stored in the helper from being cleared
        // when an older one is destroyed.
        if (LoadingDialogHelper.loadingDialogFragment === this) {
            LoadingDialogHelper.loadingDialogFragment = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reference is also cleared here because onDestroyView comes before onDestroy, so the
        // helper lets go as soon as the view is gone.
        if (LoadingDialogHelper.loadingDialogFragment === this) {
            LoadingDialogHelper.loadingDialogFragment = null
        }
    }

    companion object {
        private const val ARG_CANCELABLE = "arg_cancelable"
        private const val ARG_LOADING_TEXT = "arg_loading_text"
        private const val ARG_LOADING_TEXT_RES = "arg_loading_text_res"
    }
}
