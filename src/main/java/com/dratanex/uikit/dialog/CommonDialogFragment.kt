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
import app.res.getDimenPixels
import app.text.PunctuationSpacer
import com.airbnb.lottie.LottieDrawable
import com.dratanex.iot.connect.R

/**
 * 通用的 Dialog
 */
class CommonDialogFragment : UCustomDialog() {
    var binding: CommonDialogBinding? = null
    override fun getContentLayout(savedInstanceState: Bundle?): Int =
        R.layout.uikit_dialog_common

    override fun getDialogWidth(): Int =
        requireContext().getDimenPixels(R.dimen.dp_560)

    override fun getMinHeight(): Int =
        requireContext().getDimenPixels(R.dimen.dp_36)

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) {
        // Without arguments nothing is bound and onViewCreated is never invoked.
        val args = arguments ?: return
        val binding = CommonDialogBinding.bind(contentView)
        val lottie = binding.lottieView
        val icon = binding.imageView
        val tvContent = binding.textView
        this.binding = binding

        args.getString("arg_image_source")?.trim()
        val iconRes = args.getInt("arg_image_res", 0)
        val lottieRes = args.getInt("arg_lottie_res", 0)
        // A Lottie resource takes precedence over the icon; with neither set, both views stay
        // hidden.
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
                // Loops forever; stopped in onDestroyView.
                lottie.repeatCount = LottieDrawable.INFINITE
                lottie.playAnimation()
            }

            iconRes != 0 -> {
                icon.setImageResource(iconRes)
            }
        }

        val spacedContent = PunctuationSpacer.applyPunctuationSpacing(contentText, tvContent.paint)
        tvContent.isVisible = !spacedContent.isNullOrEmpty()
        tvContent.text = spacedContent ?: ""
        // Only exactly Gravity.CENTER centers the text; any other value becomes START.
        tvContent.gravity = if (args.getInt("arg_content_gravity", Gravity.CENTER) ==
            Gravity.CENTER
        ) Gravity.CENTER else Gravity.START
        enableLinkMovement(tvContent, spacedContent)

        onViewCreated?.invoke(contentView)
    }

    override fun onDestroyView() {
        // Stops the endless animation and drops the binding so the destroyed view is not held.
        binding?.lottieView?.cancelAnimation()
        binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * 显示通用对话框
         */
        @JvmStatic
        @MainThread
        inline fun CommonDialogFragment.show(
            fm: FragmentManager,
            tag: String = "UCommonDialog",
            viewLifecycleOwner: LifecycleOwner? = null,
            block: DialogSlotBase.() -> Unit = {}
        ) {
            val callback = DialogSlotBase().apply(block)
            // Each show replaces onViewCreated, so only the latest block's binding callback runs.
            onViewCreated = {
                callback.binding?.invoke(CommonDialogBinding.bind(it))
            }
            this.showDialog(fm, tag, viewLifecycleOwner, callback)
        }
    }

    /**
     * 创建通用对话框并写入其参数。
     */
    object CommonDialogFactory {
        fun create(
            title: String? = null,
            @StringRes titleRes: Int = 0,
            content: CharSequence? = null,
            @StringRes contentRes: Int = 0,
            contentGravity: Int = Gravity.CENTER,
            text1: String? = null,
            color1: Int = 0,
            text2: String? = null,
            color2: Int = 0,
            btnCancel: Boolean = true,
            canceledOnTouchOutside: Boolean? = null
        ): CommonDialogFragment {
            return CommonDialogFragment().apply {
                // Runs before the bundle below is built; its keys are copied in with putAll, so
                // they override these defaults on any clash.
                putDialogArguments(
                    title = title,
                    titleRes = titleRes,
                    text1 = text1,
                    color1 = color1,
                    text2 = text2,
                    color2 = color2,
                    btnCancel = btnCancel,
                    canceledOnTouchOutside = canceledOnTouchOutside
                )
                // Replaces the argument bundle; the image and Lottie keys start at null or 0, so a
                // created dialog shows neither unless they are set later.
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
