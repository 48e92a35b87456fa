/*
 * Shows a bottom-anchored dialog that inflates a caller-supplied content layout between an
 * optional title bar and up to two buttons, all driven by the arguments bundle that
 * putDialogArguments writes. setupViews reads that bundle, resolves each text from a literal or a
 * string resource, adds the content view and hands it to onContentViewCreated, then lays out the
 * buttons through configureButtons. The close, positive and negative clicks each send a distinct
 * DialogState and dismiss. showInternal shows the dialog, choosing the priority path only when a
 * dialogStyle was recorded, and collects the emitted states in a lifecycle scope to call the
 * matching handler callback.
 */
package com.dratanex.uikit.dialog

import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dratanex.iot.connect.R
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.ui.user.containsChinese
import databinding.UActionSheetBinding
import util.DimensionUtils

/**
 * 自定义弹窗，支持加载任意布局内容，并可选地配置标题与按钮。
 *
 * 通过 [putDialogArguments] 传入 contentLayout 指定业务布局；
 * 标题通过 arg_title / arg_title_res 控制显隐；
 * 按钮通过 arg_positive_text / arg_negative_text 控制显隐；
 * 内容区需要动态填数据时，通过 [viewCreatedListener] 或 [onContentViewCreated] 拿视图处理。
 *
 * 点击按钮或关闭按钮时调用 [sendResult] 并关闭弹窗，结果由 [showInternal] 分发给 handler。
 */
open class UCustomDialog : BaseDialogFragment<UActionSheetBinding, Any>() {


    /**
     * 内容布局创建完成回调。
     */
    var viewCreatedListener: ((view: View) -> Unit)? = null

    /**
     * Set only by putDialogArguments and kept outside the arguments bundle, so it lives only as
     * long as this instance; a non-null value switches showInternal to the priority flow and also
     * supplies defaultPriority.
     */
    private var styleRes: Int? = null

    /**
     * Each click handler sends its state before dismissing; close sends LoadingState, which
     * showInternal maps to handler.selectionState.
     */
    private fun titleBarCloseClick(it: View) {
        sendResult(DialogState.LoadingState())
        dismiss()
    }
    /**
     * Sends IdleState; unlike the other two, this is reached through DialogClickListener rather
     * than a lambda.
     */
    private fun positiveClick(it: View) {
        sendResult(DialogState.IdleState())
        dismiss()
    }
    /**
     * Sends EmptyState, which showInternal turns into handler.onCancel unless isSpecialState
     * claims it first.
     */
    private fun negativeClick(it: View) {
        sendResult(DialogState.EmptyState())
        dismiss()
    }

    final override val layoutRes: Int get() = R.layout.uikit_dialog_custom
    /**
     * Touching outside cancels exactly when the dialog is cancelable; both fall back to true when
     * the arguments or the key are missing.
     */
    final override val canceledOnTouchOutside: Boolean get() = cancelable
    final override val cancelable: Boolean get() = arguments?.getBoolean(ARG_CANCELABLE, true) ?: true
    final override val gravity: Int get() = arguments?.getInt(ARG_GRAVITY, Gravity.BOTTOM) ?: Gravity.BOTTOM
    /**
     * With no dialogStyle recorded the priority is 0.
     */
    final override val defaultPriority: Int get() = styleRes ?: 0


    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open val minHeight: Int
        get() = DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_48)

    /**
     * 0 means no content view is inflated; subclasses may supply a fixed layout instead of reading
     * the bundle.
     */
    open fun getContentLayout(bundle: Bundle): Int = bundle.getInt(ARG_CONTENT_LAYOUT, 0)


    final override fun createBinding(view: View): UActionSheetBinding = UActionSheetBinding.bind(view)

    final override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // Without arguments nothing is configured, leaving the inflated layout in its default
        // state.
        val bundle = arguments ?: return
        val contentLayoutRes = getContentLayout(bundle)
        val title = getArgumentText(ARG_TITLE, ARG_TITLE_RES, bundle)
        val showClose = bundle.getBoolean(ARG_SHOW_CLOSE, false)
        val positiveText = getArgumentText(ARG_POSITIVE_TEXT, ARG_POSITIVE_TEXT_RES, bundle)
        val negativeText = getArgumentText(ARG_NEGATIVE_TEXT, ARG_NEGATIVE_TEXT_RES, bundle)
        // Two buttons means both resolved texts are non-empty; vertical stacking is considered
        // only then.
        val isTwoButtons = !positiveText.isNullOrEmpty() && !negativeText.isNullOrEmpty()
        // 只有双按钮时才能设置竖排
        val isVerticalButtons = if (isTwoButtons) {
            // An explicit ARG_BUTTON_VERTICAL wins; putDialogArguments writes it only when
            // verticalButtons is non-null, so containsKey separates "unspecified" from false.
            if (bundle.containsKey(ARG_BUTTON_VERTICAL)) {
                bundle.getBoolean(ARG_BUTTON_VERTICAL)
            } else {
                // 未指定时按两个按钮的文字决定
                !positiveText.containsChinese() && !negativeText.containsChinese()
            }
        } else {
            false
        }

        // ---- 对话框高度 ----
        binding.panel.layoutParams = binding.panel.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The panel wraps its content but never shrinks below minHeight (dp_48 by default).
        binding.panel.minimumHeight = minHeight

        // ---- 标题栏 ----
        val hasTitle = !title.isNullOrEmpty()
        // The close button alone is enough to show the title bar, with an empty, GONE title text.
        if (hasTitle || showClose) {
            binding.titleText.text = title ?: ""
            binding.titleText.visibility = if (hasTitle) View.VISIBLE else View.GONE
            binding.closeButton.visibility = if (showClose) View.VISIBLE else View.GONE
            binding.closeButton.setOnClickListener {
                titleBarCloseClick(it)
            }
        } else {
            // INVISIBLE rather than GONE keeps the title bar's space in the layout even when it
            // has nothing to show.
            binding.titleText.visibility = View.INVISIBLE
            binding.closeButton.visibility = View.INVISIBLE
        }

        // ---- 主体内容：先添加，保证高度包裹内容 ----
        if (contentLayoutRes != 0) {
            //attachToRoot	是否把 inflate 的结果立即加进父 View	false：仅 inflate，不 addView
            val content = LayoutInflater.from(requireContext())
                .inflate(contentLayoutRes, binding.bodyContainer, false)
            // The parent is passed to inflate only so the root's layout params are generated for
            // bodyContainer; the view is added here explicitly, before the listener sees it.
            binding.bodyContainer.addView(content)
            // 通知子类可操作内容视图
            onContentViewCreated(content, savedInstanceState)
        }

        // ---- 按钮区 ----
        configureButtons(positiveText, negativeText, isVerticalButtons)

        // ---- 高度封顶 ----
        binding.rootView.viewTreeObserver.addOnPreDrawListener(
            DialogPreDrawListener(this@UCustomDialog)
        )
    }

    /**
     * 内容布局填充后调用，默认转发给 [viewCreatedListener]，子类可覆写以处理内容中的交互。
     *
     * @param view     已 inflate 的内容视图
     * @param savedInstanceState Fragment 状态
     */
    open fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only one listener is forwarded to; a subclass override that skips super stops it being
        // called.
        viewCreatedListener?.invoke(view)
    }

    /**
     * Visibility is derived from the texts, so an empty string hides a button just as null does.
     */
    open fun configureButtons(positiveText: CharSequence?, negativeText: CharSequence?, isVerticalButtons: Boolean) {
        val hasPositive = !positiveText.isNullOrEmpty()
        val hasNegative = !negativeText.isNullOrEmpty()
        // Recomputed here so a subclass passing isVerticalButtons=true with one button still gets
        // the horizontal layout.
        val twoButtonsVertical = isVerticalButtons && hasPositive && hasNegative

        binding.positiveButton.visibility = if (hasPositive) View.VISIBLE else View.GONE
        binding.negativeButton.visibility = if (hasNegative) View.VISIBLE else View.GONE
        // The divider separates a side-by-side pair only; stacked or single buttons hide it.
        binding.divider.visibility = if (hasPositive && hasNegative && !twoButtonsVertical) View.VISIBLE else View.GONE
        binding.buttonContainer.visibility = when {
            hasPositive || hasNegative -> View.VISIBLE
            else -> View.GONE
        }
        //设置按钮样式
        binding.positiveButton.applyStyleRes(
            arguments?.getInt(ARG_POSITIVE_BTN_COLOR, PRIMARY_COLOR) ?: PRIMARY_COLOR,
            arguments?.getInt(ARG_POSITIVE_BTN_SOLID, SOLID_STYLE) ?: SOLID_STYLE
        )

        // These fallbacks apply only when the keys are absent, since putDialogArguments always
        // writes PRIMARY_COLOR, SECONDARY_COLOR and SOLID_STYLE.
        binding.negativeButton.applyStyleRes(
            arguments?.getInt(ARG_NEGATIVE_BTN_COLOR, SECONDARY_COLOR) ?: SECONDARY_COLOR,
            arguments?.getInt(ARG_NEGATIVE_BTN_SOLID, SOLID_STYLE) ?: SOLID_STYLE
        )

        // Stacking puts the positive button first at index 0, full width with no weight, and
        // spaces the negative one below it by dp_12.
        if (twoButtonsVertical) {
            binding.buttonContainer.orientation = LinearLayout.VERTICAL
            binding.buttonContainer.removeView(binding.positiveButton)
            binding.buttonContainer.addView(binding.positiveButton, 0)

            // The casts hold only because both buttons are direct children of the LinearLayout
            // buttonContainer.
            binding.positiveButton.layoutParams = (binding.positiveButton.layoutParams as LinearLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                topMargin = 0
            }
            binding.negativeButton.layoutParams = (binding.negativeButton.layoutParams as LinearLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                topMargin = resources.getDimensionPixelSize(R.dimen.dp_12)
            }
        }

        // Click listeners are attached only to visible buttons.
        if (hasPositive) {
            binding.positiveButton.text = positiveText
            binding.positiveButton.setOnClickListener(DialogClickListener(this, 0))
        }
        if (hasNegative) {
            binding.negativeButton.text = negativeText
            binding.negativeButton.setOnClickListener {
                negativeClick(it)
            }
        }
    }

    /**
     * A non-empty literal wins; otherwise a non-zero resource id is loaded with getText, keeping
     * styled spans; otherwise null. Example: text "" with res set gives the resource text.
     */
    fun getArgumentText(textKey: String, resKey: String, bundle: Bundle): CharSequence? {
        val textValue = bundle.getCharSequence(textKey)
        if (!textValue.isNullOrEmpty()) return textValue
        val resId = bundle.getInt(resKey, 0)
        return if (resId != 0) getText(resId) else null
    }

    /**
     * Dim is applied in onStart, once the dialog and its window exist.
     */
    final override fun onStart() {
        super.onStart()

        // putDialogArguments stores -1, meaning no override; negatives yield null and values above
        // 1 are clamped, e.g. 1.5 becomes 1.0.
        val customDialogDim = arguments
            ?.getFloat(ARG_DIM_AMOUNT, -1f)
            ?.takeIf { it >= 0f }
            ?.coerceIn(0f,1f)

        // When isCustomDialog is true and the dialog is not a ZytComponentDialog, the value is
        // dropped.
        customDialogDim?.let { dimAmount ->
            dialog?.let { dialog ->
                if (isCustomDialog) {
                    // 自定义 Dialog 使用 setScrimAmount 方法
                    (dialog as? ZytComponentDialog)?.scrimAmount = dimAmount
                } else {
                    // 普通 Dialog 使用 WindowManager dimAmount
                    dialog.window?.let { window ->
                        val params = window.attributes
                        // The attributes are reassigned to the window because editing the returned
                        // object alone does not make the window apply the new dim.
                        params.dimAmount = dimAmount
                        window.attributes = params
                    }
                }
            }
        }
    }


    /**
     * 显示对话框
     *
     * @param fragmentManager FragmentManager
     * @param tag             对话框标签（可选）
     * @param owner           收流绑定的 LifecycleOwner；默认 = 当前对话框自身。
     * @param handler         接收弹窗结果的回调
     */
    fun showInternal(
        fragmentManager: FragmentManager,
        tag: String? = null,
        owner: LifecycleOwner? = null,
        handler: DialogSlotBase<*>,
    ) {
        // The owner's lifecycle bounds the result collection; with no owner the dialog's own scope
        // is used.
        val target = owner ?: this
        val scope = target.lifecycleScope
        // A null tag becomes an empty string on both paths.
        val flow = if (styleRes != null) {
            // 有 styleRes：按优先级展示
            showFlowWithPriority(fragmentManager, tag.orEmpty(), scope)
        } else {
            // 无 styleRes：普通展示
            showFlow(fragmentManager, tag.orEmpty())
        }

        // 在 target 的 lifecycleScope 中收集结果并分发给 handler
        scope.launchCoroutine {
            // The when takes the first matching branch, so a state for which isSpecialState is
            // true always goes to onConfirm even if it is also one of the types below; unmatched
            // states are ignored and missing callbacks are skipped.
            flow.collect { state ->
                when {
                    state is DialogState<*> && state.isSpecialState() -> handler.onConfirm?.invoke()
                    state is DialogState.EmptyState<*> -> handler.onCancel?.invoke()
                    state is DialogState.LoadingState<*> -> handler.selectionState?.invoke()
                    state is DialogState.ErrorState<*> -> handler.onDismiss?.invoke()
                }
            }
        }
    }

    companion object {
        /** The positive button's click (DialogClickListener kind 0). */
        @JvmStatic
        fun onPositiveClick(dialog: UCustomDialog, view: View) = dialog.positiveClick(view)

        // 常量定义
        private const val PRIMARY_COLOR = 0
        /**
         * These style codes are written into the arguments and read back by configureButtons.
         */
        private const val SECONDARY_COLOR = 1
        private const val SOLID_STYLE = 0

        // Dialog 属性
        private const val ARG_TITLE = "arg_title"
        /**
         * Bundle keys shared by putDialogArguments and the readers in setupViews, configureButtons
         * and onStart.
         */
        private const val ARG_TITLE_RES = "arg_title_res"
        private const val ARG_SHOW_CLOSE = "arg_show_close"

        private const val ARG_POSITIVE_TEXT = "arg_positive_text"
        private const val ARG_POSITIVE_TEXT_RES = "arg_positive_text_res"
        private const val ARG_NEGATIVE_TEXT = "arg_negative_text"
        private const val ARG_NEGATIVE_TEXT_RES = "arg_negative_text_res"
        private const val ARG_BUTTON_VERTICAL = "arg_button_vertical"

        private const val ARG_POSITIVE_BTN_COLOR = "arg_positive_btn_color"
        private const val ARG_POSITIVE_BTN_SOLID = "arg_positive_btn_solid"
        private const val ARG_NEGATIVE_BTN_COLOR = "arg_negative_btn_color"
        private const val ARG_NEGATIVE_BTN_SOLID = "arg_negative_btn_solid"

        private const val ARG_CANCELABLE = "arg_cancelable"
        private const val ARG_GRAVITY = "arg_gravity"
        private const val ARG_DIM_AMOUNT = "arg_dim_amount"
        private const val ARG_CONTENT_LAYOUT = "arg_content_layout"

        /**
         * 将调用者提供的参数写入对话框的 arguments，并记录 dialogStyle。
         */
        fun putDialogArguments(dialog: UCustomDialog,
                               contentLayout: Int = 0,
                               //title字符串
                               title: CharSequence? = null,
                                //资源 id
                               @StringRes titleRes: Int,
                               //是否显示关闭
                               showClose:Boolean=false,
                               //确认按钮文字
                               positiveText: CharSequence? = null,
                                //确认按钮资源 id
                               @StringRes positiveTextRes: Int,
                                //取消按钮文字
                               negativeText: CharSequence? = null,
                                //取消按钮资源 id
                               @StringRes negativeTextRes: Int = 0,
                               //是否可取消
                               cancelable: Boolean,
                               //当是双按钮时
                               verticalButtons: Boolean? = null,
                               dialogStyle: Int? = null
        ) {
            // dialogStyle is stored on the instance, not in the bundle.
            dialog.styleRes = dialogStyle
            // Gravity is always BOTTOM and dim is -1 here, so the ARG_GRAVITY and ARG_DIM_AMOUNT
            // readers see those values unless the bundle is changed afterwards.
            val args = bundleOf(
                ARG_CONTENT_LAYOUT to contentLayout,
                ARG_TITLE to title,
                ARG_TITLE_RES to titleRes,
                ARG_SHOW_CLOSE to showClose,
                ARG_POSITIVE_TEXT to positiveText,
                ARG_POSITIVE_TEXT_RES to positiveTextRes,
                ARG_NEGATIVE_TEXT to negativeText,
                ARG_NEGATIVE_TEXT_RES to negativeTextRes,
                ARG_POSITIVE_BTN_COLOR to PRIMARY_COLOR,
                ARG_POSITIVE_BTN_SOLID to SOLID_STYLE,
                ARG_NEGATIVE_BTN_COLOR to SECONDARY_COLOR,
                ARG_NEGATIVE_BTN_SOLID to SOLID_STYLE,
                ARG_CANCELABLE to cancelable,
                ARG_GRAVITY to Gravity.BOTTOM,
                ARG_DIM_AMOUNT to -1f
            )
            // 仅在显式指定时写入
            verticalButtons?.let { args.putBoolean(ARG_BUTTON_VERTICAL, it) }
            // Replaces any arguments the dialog already had.
            dialog.arguments = args
        }

        /**
         * 为 TextView 中的 ClickableSpan 启用链接点击。
         */
        fun enableLinkMovement(textView: TextView, text: CharSequence?) {
            // Non-Spanned or null text returns early, leaving the TextView as it is; the text
            // itself is never set here.
            val source = text?.takeIf { it is Spanned } ?: return
            val spannable = source as Spanned
            val spans = spannable.getSpans(0, spannable.length, ClickableSpan::class.java)
            // Without at least one ClickableSpan the default movement method is kept.
            if (spans.isEmpty()) return
            textView.movementMethod = LinkMovementMethod.getInstance()
            // A highlight color of 0 is fully transparent, so tapping a link shows no selection
            // background.
            textView.highlightColor = 0
        }
    }
}
