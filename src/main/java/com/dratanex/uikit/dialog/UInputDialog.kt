/*
 * An input dialog built on UCustomDialog: a UStateInputView configured from arguments, with an
 * optional length range. The range drives both the field's error state and whether confirming
 * succeeds. Text changes are debounced: each change cancels the pending job and launches
 * configureInputDelay, which calls updateState after 200 ms. The positive button reaches confirm
 * through DialogClickListener kind 1. confirm sends an idle result and dismisses only when the
 * trimmed length is in range. Factory2.create merges the base dialog arguments and the input
 * arguments into one bundle.
 */
package com.dratanex.uikit.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import com.dratanex.uikit.widget.UStateInputView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pf.UInputDialogState

/**
 * 输入对话框
 */
class UInputDialog : UCustomDialog() {
    
    /**
     * Null before onContentViewCreated and after onDestroyView, which makes inputText empty in
     * those periods.
     */
    private var stateBinding: UInputDialogState? = null
    /**
     * Inclusive limits on the trimmed length; null means any length is accepted.
     */
    private var lengthRange: IntRange? = null
    /**
     * The pending debounced state refresh, replaced on every text change.
     */
    private var job: Job? = null
    
    /**
     * The pending refresh is cancelled before the view is torn down, so no delayed updateState
     * runs afterwards.
     */
    override fun onDestroyView() {
        stateBinding = null
        lengthRange = null
        job?.cancel(null)
        job = null
        super.onDestroyView()
    }
    
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        val stateInput = ViewBindings.findChildViewById<UStateInputView>(view, R.id.state_input)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.state_input)
            )
        val inputBinding = UInputDialogState(view as LinearLayout, stateInput)
        // Without arguments nothing is configured: stateBinding stays null, inputText is "" and every
        // length counts as valid.
        arguments?.let { args ->
            stateBinding = inputBinding
            // A range is used only when both keys are present. A negative start is raised to 0,
            // and an end below the start drops the range. For example, start -3 and end 10 give
            // 0..10, while start 5 and end 2 give null.
            val hasRange = args.containsKey(ARG_INPUT_LENGTH_RANGE_START) && args.containsKey(ARG_INPUT_LENGTH_RANGE_END)
            lengthRange = if (hasRange) {
                val start = args.getInt(ARG_INPUT_LENGTH_RANGE_START, 0).coerceAtLeast(0)
                val end = args.getInt(ARG_INPUT_LENGTH_RANGE_END, -1)
                if (end >= start) start..end else null
            } else null
            stateInput.setText(getArgumentText(ARG_INPUT_TEXT, ARG_INPUT_TEXT_RES, args))
            stateInput.setHint(getArgumentText(ARG_HINT, ARG_HINT_RES, args) ?: "")
            stateInput.setInputTipText(getArgumentText(ARG_INPUT_TIP, ARG_INPUT_TIP_RES, args))
            stateInput.setErrorText(getArgumentText(ARG_ERROR_TEXT, ARG_ERROR_TEXT_RES, args))
            stateInput.setInputType(args.getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT))
            stateInput.setInputState(0)
            stateInput.setRequiredShow(false)
            stateInput.setClearIconShow(args.getBoolean(ARG_CLEAR_ICON_SHOW, true))
            stateInput.setGravity(Gravity.TOP)
            // The maximum length is the range end, or -1 when there is no range.
            stateInput.setInputMaxLength(lengthRange?.endInclusive ?: -1)
            stateInput.setErrorTextHighlight(false)
            stateInput.setOnTextChangedListener { _ ->
                // 输入停顿后再刷新状态
                job?.cancel(null)
                // lifecycleScope ties this job to the fragment lifecycle, so it is also cancelled
                // when the fragment is destroyed.
                job = lifecycleScope.launch { configureInputDelay() }
            }
            // The view-created callback runs after the input is configured but before the first
            // state refresh.
            viewCreatedListener?.invoke(view)
            updateState()
            // Focus and showSoftInput are posted to the edit text's queue so they run after the
            // current setup pass. The binding is read again inside the post because the view may
            // already be gone by then.
            if (args.getBoolean(ARG_SHOW_KEYBOARD, false)) {
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                stateBinding?.content?.getEditText()?.post {
                    stateBinding?.content?.getEditText()?.let { et ->
                        et.requestFocus()
                        (et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }
    }
    
    /**
     * The confirm listener is attached only for a non-empty positive text; otherwise the base
     * configuration stands.
     */
    override fun configureButtons(positiveText: CharSequence?, negativeText: CharSequence?, stacked: Boolean) {
        super.configureButtons(positiveText, negativeText, stacked)
        if (!positiveText.isNullOrEmpty()) {
            binding.positiveButton.setOnClickListener(DialogClickListener(this, 1))
        }
    }
    
    /**
     * An out-of-range length leaves the dialog open and sends no result.
     */
    private fun confirm() {
        if (isLengthValid(inputText)) {
            sendResult(DialogState.IdleState())
            dismiss()
        }
    }

    /**
     * Trimmed, so leading and trailing spaces count neither toward the length nor as input.
     */
    val inputText: String
        get() = (stateBinding?.content?.getText()?.toString() ?: "").trim()
    
    /**
     * Trims again so an untrimmed string gets the same answer, and null counts as length 0. For
     * example, with range 2..5, " ab " is valid and "abcdef" is not.
     */
    fun isLengthValid(text: String?): Boolean {
        val range = lengthRange ?: return true
        val length = text?.trim()?.length ?: 0
        return length in range
    }
    
    /**
     * Empty input never shows the error state; only non-empty input outside the range shows it.
     * The positive button is enabled for any non-empty input, even an invalid one, and confirm
     * then refuses it.
     */
    fun updateState() {
        val isValid = isLengthValid(inputText)
        // 0: 正常状态, 1: 错误状态
        stateBinding?.content?.setInputState(
            when {
                inputText.isEmpty() -> 0
                isValid -> 0
                else -> 1
            }
        )
        binding.positiveButton.isEnabled = inputText.isNotEmpty()
    }
    
    companion object {
        /** The confirm button's click (DialogClickListener kind 1): a valid length confirms and closes. */
        @JvmStatic
        fun onConfirmClick(dialog: UInputDialog, view: View) = dialog.confirm()

        private const val ARG_INPUT_TEXT = "arg_input_text"
        private const val ARG_INPUT_TEXT_RES = "arg_input_text_res"
        private const val ARG_HINT = "arg_hint"
        private const val ARG_HINT_RES = "arg_hint_res"
        private const val ARG_INPUT_TIP = "arg_input_tip"
        private const val ARG_INPUT_TIP_RES = "arg_input_tip_res"
        private const val ARG_ERROR_TEXT = "arg_error_text"
        private const val ARG_ERROR_TEXT_RES = "arg_error_text_res"
        private const val ARG_INPUT_LENGTH_RANGE_START = "arg_input_length_range_start"
        private const val ARG_INPUT_LENGTH_RANGE_END = "arg_input_length_range_end"
        private const val ARG_INPUT_TYPE = "arg_input_type"
        private const val ARG_CLEAR_ICON_SHOW = "arg_clear_icon_show"
        private const val ARG_SHOW_KEYBOARD = "arg_show_keyboard"
    }

    /**
     * 便捷工厂方法
     */
    object Factory2 {
        /**
         * Base arguments are written by putDialogArguments and input arguments are built
         * separately. The base bundle is put last, so on a shared key the base value wins. Text
         * and error text are passed only as strings, with their resource ids fixed at 0.
         */
        fun create(
            title: String? = null,
            titleRes: Int = 0,
            text: String?,
            hint: String? = null,
            hintRes: Int = 0,
            tip: String? = null,
            tipRes: Int = 0,
            errorText: String?,
            lengthRange: IntRange,
            inputType: Int = InputType.TYPE_CLASS_TEXT,
            clearIconShow: Boolean = true,
            showKeyboard: Boolean = true,
            message: String? = null,
            messageRes: Int = 0,
        ): UInputDialog {
            val dialog = UInputDialog()
            putDialogArguments(
                dialog,
                R.layout.uikit_dialog_input,
                title,
                titleRes,
                true,
                message,
                messageRes,
                null,
                0,
                true,
                null,
                null,
            )
            
            // 添加输入框特有的参数
            val dialogArgs = dialog.arguments
            val inputArgs = bundleOf(
                ARG_INPUT_TEXT to text,
                ARG_INPUT_TEXT_RES to 0,
                ARG_HINT to hint,
                ARG_HINT_RES to hintRes,
                ARG_INPUT_TIP to tip,
                ARG_INPUT_TIP_RES to tipRes,
                ARG_ERROR_TEXT to errorText,
                ARG_ERROR_TEXT_RES to 0,
                ARG_INPUT_TYPE to inputType,
                ARG_CLEAR_ICON_SHOW to clearIconShow,
                ARG_SHOW_KEYBOARD to showKeyboard,
            )
            
            // 写入长度范围
            inputArgs.putInt(ARG_INPUT_LENGTH_RANGE_START, lengthRange.start)
            // The range is always written, so every dialog made here has a limit. An inverted
            // range such as 5..2 is dropped later in onContentViewCreated.
            inputArgs.putInt(ARG_INPUT_LENGTH_RANGE_END, lengthRange.endInclusive)
            
            // 合并所有参数
            val combinedArgs = Bundle().apply {
                putAll(inputArgs)
                putAll(dialogArgs)
            }
            dialog.arguments = combinedArgs
            return dialog
        }
    }
}
