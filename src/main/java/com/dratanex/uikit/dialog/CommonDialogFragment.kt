/*
 * Builds and shows a dialog whose body is either a looping Lottie animation or a static icon above
 * an optional text line, all configured through the fragment's argument bundle. create writes the
 * shared dialog arguments and then this class's keys; when the content view is inflated,
 * onContentViewCreated reads those keys, binds the views and finally calls viewCreatedListener.
 * show sets that listener to a ViewTransformAction, so the caller's block receives the
 * CommonDialogBinding. contentBinding lives from view creation until onDestroyView.
 */
package com.dratanex.uikit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.binding.CommonDialogBinding
import app.text.PunctuationSpacer
import com.airbnb.lottie.LottieDrawable
import com.dratanex.iot.connect.R
import util.DimensionUtils

/**
 * 通用的 Dialog
 */
class CommonDialogFragment : UCustomDialog() {
    /**
     * Set in onContentViewCreated and cleared in onDestroyView, so it is null whenever no content
     * view exists.
     */
    var contentBinding: CommonDialogBinding? = null
    override fun getContentLayout(bundle: Bundle): Int =
        R.layout.uikit_dialog_common

    override fun getDialogWidth(): Int =
        DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_560)

    override val minHeight: Int
        get() = DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_36)

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) {
        // Without arguments nothing is bound and viewCreatedListener is never invoked.
        val args = arguments ?: return
        val binding = CommonDialogBinding.bind(contentView)
        val lottie = binding.lottieView
        val icon = binding.imageView
        val tvContent = binding.textView
        this.contentBinding = binding

        args.getString("arg_image_source")?.trim()
        val iconRes = args.getInt("arg_image_res", 0)
        val lottieRes = args.getInt("arg_lottie_res", 0)
        // A nonzero Lottie resource takes precedence: when both lottieRes and iconRes are set,
        // only the animation is shown.
        val showLottie = lottieRes != 0
        val contentText = getArgumentText(
            "arg_content",
            "arg_content_res",
            args
        )

        lottie.isVisible = showLottie
        icon.isVisible = !showLottie && iconRes != 0
        when {
            showLottie -> {
                lottie.setAnimation(lottieRes)
                // The animation loops until onDestroyView cancels it.
                lottie.repeatCount = LottieDrawable.INFINITE
                lottie.playAnimation()
            }

            iconRes != 0 -> {
                icon.setImageResource(iconRes)
            }
        }

        val spacedContent = PunctuationSpacer.applyPunctuationSpacing(contentText, tvContent.paint)
        // Null or empty text hides the view instead of leaving blank space; the text is still set,
        // to an empty string.
        tvContent.isVisible = !spacedContent.isNullOrEmpty()
        tvContent.text = spacedContent ?: ""
        // Only an exact Gravity.CENTER keeps centering; any other stored value, for example
        // Gravity.END, becomes START.
        tvContent.gravity = if (args.getInt("arg_content_gravity", Gravity.CENTER) ==
            Gravity.CENTER
        ) Gravity.CENTER else Gravity.START
        enableLinkMovement(tvContent, spacedContent)

        // Runs last so the caller's callback sees views that are already bound and filled.
        viewCreatedListener?.invoke(contentView)
    }

    override fun onDestroyView() {
        // Stops the infinite animation while the binding still reaches the view, before the
        // reference is dropped.
        contentBinding?.lottieView?.cancelAnimation()
        contentBinding = null
        super.onDestroyView()
    }

    /**
     * 显示通用对话框
     */
    @MainThread
    fun show(
        fm: FragmentManager,
        tag: String = "UCommonDialog",
        viewLifecycleOwner: LifecycleOwner? = null,
        block: DialogSlotBase<CommonDialogBinding>.() -> Unit = {}
    ) {
        // Applies the caller's block to a fresh slot object, collecting its callbacks before the
        // dialog is shown.
        val callback = DialogSlotBase<CommonDialogBinding>().apply(block)
        // Each show replaces viewCreatedListener, so only the latest block's binding callback runs.
        viewCreatedListener = ViewTransformAction(CommonDialogBinding::bind, callback)
        this.showInternal(fm, tag, viewLifecycleOwner, callback)
    }

    companion object {
        /**
         * 创建通用对话框并写入其参数。
         */
        fun create(
            title: String? = null,
            @StringRes titleRes: Int = 0,
            content: CharSequence? = null,
            @StringRes contentRes: Int = 0,
            contentGravity: Int = Gravity.CENTER,
            primaryText: String? = null,
            @StringRes primaryTextRes: Int = 0,
            secondaryText: String? = null,
            @StringRes secondaryTextRes: Int = 0,
            cancelable: Boolean = true,
            verticalButtons: Boolean? = null
        ): CommonDialogFragment {
            return CommonDialogFragment().apply {
                // Writes the shared title, button and cancelable arguments first; this runs before
                // the bundle below is built.
                putDialogArguments(
                    this,
                    title = title,
                    titleRes = titleRes,
                    positiveText = primaryText,
                    positiveTextRes = primaryTextRes,
                    negativeText = secondaryText,
                    negativeTextRes = secondaryTextRes,
                    cancelable = cancelable,
                    verticalButtons = verticalButtons
                )
                // The new bundle starts with this class's keys, then putAll copies the arguments
                // written above, which are read before this assignment replaces them; on a key
                // clash the copied value wins.
                arguments = bundleOf(
                    "arg_image_source" to null,
                    "arg_image_res" to 0,
                    "arg_lottie_res" to 0,
                    "arg_content" to content,
                    "arg_content_res" to contentRes,
                    "arg_content_gravity" to contentGravity,
                ).apply {
                    putAll(arguments)
                }
            }

        }
    }
}
