/*
 * Shows an editable text prompt whose settings (title, initial content, hint, tip, button labels,
 * length bounds and whether to raise the keyboard) are read from the fragment arguments in
 * onCreate and then applied to the views in setupViews. A text watcher strips leading spaces as
 * the user types, enables the confirm button only for non-blank text, and shows the tip when the
 * trimmed length falls outside minLength..maxLength. Each exit path reports through sendResult
 * before dismissing: close sends an ErrorState, the negative button an EmptyState, and confirm a
 * DataState carrying the trimmed text. Confirm does nothing while the trimmed length is out of
 * range.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import com.dratanex.iot.connect.adapter.ClickHandler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.dratanex.commonui.utils.ClearTextWatcher
import com.dratanex.iot.connect.R
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState
import app.ui.binding.DialogEditCommonNewBinding

/**
 * Result type is String; the dialog is centered, cancelable and closes on an outside touch, each
 * fixed through a lazy that always yields the same value.
 */
open class CommonEditNewDialog (): BaseDialogFragment<DialogEditCommonNewBinding, String>() {

    override val layoutRes: Int get() = R.layout.dialog_edit_common_new

    private val heightLazy = lazy {
        Gravity.CENTER
    }

    override val gravity: Int get() = heightLazy.value


    private val cancelableLazy = lazy {
        true
    }


    override val cancelable: Boolean get() = cancelableLazy.value


    private val dialogStyleLazy = lazy {
        true
    }

    override val canceledOnTouchOutside: Boolean get() = dialogStyleLazy.value


    private var title: CharSequence = ""

    private var content: CharSequence =""

    private var hint: String=""

    private var tip: String=""

    private var positiveText: CharSequence = ""

    private var negativeText: CharSequence = ""

    /**
     * Inclusive bounds on the trimmed text length, used by both the tip check and the confirm
     * check; they can be overridden by the "minLength" and "maxLength" arguments.
     */
    private var minLength: Int = 2

    private var maxLength: Int = 30

    private var popSystemInput: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            title = it.getCharSequence("title", title)
            content = it.getCharSequence("content", content)
            hint = it.getString("hint",hint)
            // The default here is an empty string rather than the current field value, unlike the
            // other keys.
            tip = it.getString("tip","")
            positiveText = it.getCharSequence("positive", positiveText)
            negativeText = it.getCharSequence("negative", negativeText)

            minLength = it.getInt("minLength", minLength)
            maxLength = it.getInt("maxLength", maxLength)

            popSystemInput = it.getBoolean("isPopSystemInput",popSystemInput)


        }
    }


    override fun createBinding(view: View) = DialogEditCommonNewBinding.bind(view)


    override fun setupViews(view: View, savedInstanceState: Bundle?) {

        binding.ivClose.setOnClickListener {
            onCloseClick()
        }

        // Caps the raw text at maxLength characters, so the tip only appears for text that is too
        // short once trimmed.
        binding.tvContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))


        // Confirm taps go to a ClickHandler of kind 1 with this dialog and the content view.
        binding.btnPositive.setOnClickListener(ClickHandler(1, this, view))

        binding.btnNegative.setOnClickListener {
            negativeWithAop()
        }



        // 添加文本变化监听器
        binding.tvContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = binding.tvContent.text?.toString() ?: ""

                // 首先处理首部空格
                if (text.startsWith(" ")) {
                    // 计算首部空格数量
                    val trimmedLeft = text.length - text.trimStart().length

                    // 移除首部空格
                    val trimmed = text.trimStart()

                    // 计算新的光标位置
                    val newCursorPosition = (binding.tvContent.selectionStart - trimmedLeft).coerceIn(0, trimmed.length)

                    // 更新文本
                    binding.tvContent.setText(trimmed)

                    // 恢复光标位置
                    binding.tvContent.setSelection(newCursorPosition)

                    // 因为修改了文本，这里不进行后续处理，等待下一次afterTextChanged触发
                    return
                }

                // 现在处理启用状态和长度验证
                text.trim().let { cleaned ->
                    // 根据清理后的文本设置按钮状态
                    updatePositiveButtonState(cleaned)

                    // 检查长度是否在合理范围内
                    if (cleaned.isNotEmpty() && (cleaned.length !in minLength..maxLength)) {
                        binding.tvTip.visibility = View.VISIBLE
                        binding.llInput.isSelected = true
                    } else {
                        binding.tvTip.visibility = View.INVISIBLE
                        binding.llInput.isSelected = false
                    }
                }
            }
        })


        binding.tvTitle.text = title
        // The watchers are already attached at this point, so the initial content is also stripped
        // of leading spaces and validated.
        binding.tvContent.setText(content)
        binding.tvContent.setHint(hint)
        // The tip string is formatted with the tip text, minLength and maxLength as its arguments.
        binding.tvTip.text = getString(R.string.str120000000000101, tip, minLength, maxLength)

        binding.btnPositive.text = positiveText
        // An empty label hides the button entirely.
        binding.btnPositive.visibility = if (positiveText.isNotEmpty()) View.VISIBLE else View.GONE


        binding.btnNegative.text = negativeText
        binding.btnNegative.visibility = if (negativeText.isNotEmpty()) View.VISIBLE else View.GONE

        // 绑定清除文本功能
        binding.tvContent.addTextChangedListener(ClearTextWatcher(binding.tvContent, binding.clearTextEtUser))
        binding.clearTextEtUser.setOnClickListener {
            binding.tvContent.text?.clear()
        }

        binding.clearTextEtUser.visibility = if (binding.tvContent.text.toString().isNotEmpty()) View.VISIBLE else View.GONE

        // 初始化按钮状态
        updatePositiveButtonState(content.toString().trim())


        // 是否弹出系统输入法.延迟弹出输入法
        if (popSystemInput) {
            // The 100 ms post delays the focus request and keyboard call until after the view is
            // laid out.
            binding.tvContent.postDelayed({
                binding.tvContent.requestFocus()
                binding.tvContent.context.getSystemService(InputMethodManager::class.java)
                    ?.showSoftInput(binding.tvContent, InputMethodManager.SHOW_IMPLICIT)
            }, 100) // 延迟100ms弹出输入法
        }

    }


    /**
     * 更新确定按钮状态
     * 根据文本内容长度控制按钮是否可用和样式变化
     */
    private fun updatePositiveButtonState(text: String) {

        // The button only requires non-blank text. For example, "a" with minLength 2 enables it,
        // but positiveWithAop then returns without sending a result.
        val isEnabled = text.isNotEmpty()

        binding.btnPositive.isEnabled = isEnabled

        // 设置按钮透明度
        binding.btnPositive.alpha = if (isEnabled) 1.0f else 0.3f

    }

    protected fun onCloseClick() {
        sendResult(DialogState.ErrorState())
        dismiss()
    }

    companion object {
        /** The confirm button's tap (ClickHandler kind 1), with the dialog's content view. */
        @JvmStatic
        fun onViewClick(dialog: CommonEditNewDialog, view: View, clicked: View) = dialog.positiveWithAop(view)
    }

    private fun positiveWithAop(view: View) {
        val text = binding.tvContent.text.toString().trim()
        // The text is trimmed here, so trailing spaces left in the field do not count toward the
        // length.
        val isLengthValid = text.length in minLength..maxLength
        if (!isLengthValid) {
            return
        }
        // The result is sent before dismissing. The keyboard is then hidden using the window token
        // of the view passed in.
        sendResult(DialogState.DataState<String>(text))
        dismiss()
        val imm: InputMethodManager? =
            view.context.getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun negativeWithAop() {
        sendResult(DialogState.EmptyState())
        dismiss()
    }
}
