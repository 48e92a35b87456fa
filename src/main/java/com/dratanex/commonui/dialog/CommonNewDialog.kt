/*
 * Shows a dialog, at the bottom by default, with an optional title, content text, positive button
 * and negative button, configured through fragment arguments or through setters called before it
 * is created. onCreate copies the argument texts over the fields, then setupViews binds them to
 * the views, hides each text view or button whose text is empty, and wires each button to send a
 * DialogState result and dismiss. Subclasses can override the open getters to supply texts,
 * because setupViews reads them only through those getters. Gravity and both cancel flags are read
 * from the arguments once and stay fixed afterwards.
 */
package com.dratanex.commonui.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import databinding.DialogCommonNewBinding

open class CommonNewDialog<D> : BaseDialogFragment<DialogCommonNewBinding, Any>() {
    /**
     * The backing texts start empty, and an empty text hides its matching view in setupViews.
     */
    private var titleText: CharSequence = ""

    private var contentText: CharSequence = ""

    private var positiveText: CharSequence = ""

    private var negativeText: CharSequence = ""

    open fun getNegativeText(): CharSequence {
        return this.negativeText
    }

    open fun getPositiveText(): CharSequence {
        return this.positiveText
    }

    open fun getTitleText(): CharSequence {
        return this.titleText
    }

    open fun setNegativeText(negativeText: CharSequence) {
        this.negativeText = negativeText
    }

    open fun setPositiveText(positiveText: CharSequence) {
        this.positiveText = positiveText
    }

    open fun setTitleText(title: CharSequence) {
        this.titleText = title
    }

    /**
     * When not null, this replaces the "content" argument text; setupViews reads it once, so it
     * must be set before the views are set up.
     */
    var customContent: CharSequence? = null

    /**
     * The "dialogGravity" argument is read on first access and then stays fixed. It is
     * Gravity.BOTTOM when the key or the arguments are missing.
     */
    private val gravityLazy = lazy { arguments?.getInt("dialogGravity", Gravity.BOTTOM) ?: Gravity.BOTTOM }

    /**
     * Read once from "canceledOnTouchOutside"; true when the key or the arguments are missing.
     */
    private val canceledOnTouchOutsideLazy = lazy { arguments?.getBoolean("canceledOnTouchOutside", true) ?: true }

    /**
     * Read once from "cancelable"; true when the key or the arguments are missing.
     */
    private val cancelableLazy = lazy { arguments?.getBoolean("cancelable", true) ?: true }

    /**
     * Each argument text falls back to the current value, so a text set through a setter before
     * onCreate is kept when its key is absent, and a present key overrides it.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            setTitleText(it.getCharSequence("title", getTitleText()))
            // The content text has no setter, so it is assigned directly; customContent still
            // takes precedence in setupViews.
            contentText = it.getCharSequence("content", contentText)
            setPositiveText(it.getCharSequence("positive", getPositiveText()))
            setNegativeText(it.getCharSequence("negative", getNegativeText()))
        }
    }

    final override fun createBinding(view: View) =
        DialogCommonNewBinding.bind(view)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // showClose defaults to true, and buttonLayout defaults to 0, which keeps the button
        // positions from the layout file.
        val showClose = arguments?.getBoolean("showClose", true) ?: true
        val buttonLayout = arguments?.getInt("buttonLayout", 0) ?: 0
        val binding = this.binding
        binding.ivClose.isVisible = showClose
        binding.tvContent.textAlignment = arguments?.getInt("contentAlignment", View.TEXT_ALIGNMENT_CENTER) ?: View.TEXT_ALIGNMENT_CENTER
        // Close, positive and negative each report a different DialogState before dismissing:
        // LoadingState, IdleState and EmptyState respectively.
        binding.ivClose.setOnClickListener {
            sendResult(DialogState.LoadingState())
            dismiss()
        }
        binding.btnPositive.setOnClickListener {
            sendResult(DialogState.IdleState())
            dismiss()
        }
        binding.btnNegative.setOnClickListener{
            sendResult(DialogState.EmptyState())
            dismiss()
        }
        // The texts are read through the open getters so an overriding subclass controls them; for
        // example, positive "OK" with an empty negative leaves a single visible button.
        val content: CharSequence = customContent ?: contentText
        val title: CharSequence = getTitleText()
        val positive: CharSequence = getPositiveText()
        val negative: CharSequence = getNegativeText()
        binding.btnPositive.text = positive
        binding.btnPositive.visibility = if (positive.isNotEmpty()) View.VISIBLE else View.GONE
        binding.btnNegative.text = negative
        binding.btnNegative.visibility = if (negative.isNotEmpty()) View.VISIBLE else View.GONE
        binding.tvTitle.text = title
        binding.tvTitle.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        binding.tvContent.text = content
        binding.tvContent.visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
        // 内容含ClickableSpan时启用链接点击
        if (content is Spanned) {
            val clickableSpans = content.getSpans(0, content.length, ClickableSpan::class.java)
            if (clickableSpans.isNotEmpty()) {
                // Without LinkMovementMethod the spans' onClick is never called; the transparent
                // highlight stops a tapped link from being drawn with a colored background.
                binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
                binding.tvContent.highlightColor = Color.TRANSPARENT
            }
        }
        // Layout 1 stacks the buttons: positive spans the full width at the top, and negative sits
        // below it at full width, separated by the dp_12 dimension. Nothing changes if the
        // buttons' parent is not a ConstraintLayout.
        if (buttonLayout == 1) {
            val constraintLayout = binding.btnPositive.parent as? ConstraintLayout
            constraintLayout?.let { layout ->
                val dp12 = resources.getDimensionPixelSize(R.dimen.dp_12)
                val constraintSet = ConstraintSet()
                // Cloning copies every constraint from the inflated layout, so only the two
                // buttons' anchors change.
                constraintSet.clone(layout)
                // 重新约束确定按钮到容器顶部
                constraintSet.clear(R.id.btn_positive, ConstraintSet.START)
                constraintSet.clear(R.id.btn_positive, ConstraintSet.END)
                constraintSet.clear(R.id.btn_positive, ConstraintSet.TOP)
                constraintSet.clear(R.id.btn_positive, ConstraintSet.BOTTOM)
                constraintSet.connect(
                    R.id.btn_positive,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.btn_positive,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    R.id.btn_positive,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                constraintSet.setMargin(R.id.btn_positive, ConstraintSet.START, 0)


                // 重新约束取消按钮在确定按钮下方
                constraintSet.clear(R.id.btn_negative, ConstraintSet.START)
                constraintSet.clear(R.id.btn_negative, ConstraintSet.END)
                constraintSet.clear(R.id.btn_negative, ConstraintSet.TOP)
                constraintSet.clear(R.id.btn_negative, ConstraintSet.BOTTOM)
                constraintSet.connect(
                    R.id.btn_negative,
                    ConstraintSet.TOP,
                    R.id.btn_positive,
                    ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    R.id.btn_negative,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    R.id.btn_negative,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                constraintSet.setMargin(
                    R.id.btn_negative,
                    ConstraintSet.TOP,
                    dp12
                ) // 设置与确定按钮的间距
                constraintSet.setMargin(R.id.btn_negative, ConstraintSet.END, 0) // 设置右侧间距

                // 应用约束
                constraintSet.applyTo(layout)
                layout.setConstraintSet(null)
                // requestLayout makes the applied constraints take effect on the next layout pass.
                layout.requestLayout()
            }
        }
    }

    /**
     * These flags and the gravity are final and backed by the lazies above, so they reflect the
     * arguments only as they were at first read.
     */
    final override val cancelable: Boolean
        get() = cancelableLazy.value

    final override val canceledOnTouchOutside: Boolean
        get() = canceledOnTouchOutsideLazy.value

    final override val gravity: Int
        get() = gravityLazy.value

    final override val layoutRes: Int
        get() = R.layout.dialog_common_new

}
