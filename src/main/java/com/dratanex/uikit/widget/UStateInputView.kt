/*
 * Builds a form input widget out of child views: a horizontal row holding an optional leading
 * icon, a required marker, a single-line EditText, optional trailing text, a clear button and a
 * trailing icon button, stacked above a tip line and an error line. Setters store a flag or text
 * and then call refreshState, which derives colors, background, enabled flags and visibility from
 * the three-value input state together with those flags. Length limiting is done with one
 * LengthFilter that the widget owns and swaps as a unit. InputSavedState carries the text,
 * selection and settings through a parcel, and onRestoreInstanceState reapplies them in a fixed
 * order before a final refresh.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dialog.InputTextWatcher
import styleable.TitleBarStyleable
import util.DimensionUtils

/**
 * Every child view is created eagerly in the field initializers, so the setters called from init
 * can touch them before refreshState runs at the end of init.
 */
class UStateInputView @JvmOverloads constructor(context: Context,attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
    /** 输入状态：0 正常，1 错误，2 禁用。 */
    private var inputState: Int = 0
    private val clearButton:ImageButton= ImageButton(context)
    private val editText:EditText= EditText(context)
    private val rightText:TextView= TextView(context)
    private val leftIcon:ImageView= ImageView(context)
    private val requiredMark:TextView= TextView(context)
    private val rightIconButton:ImageButton= ImageButton(context)
    private val inputRow:LinearLayout=LinearLayout(context)
    private val tipText:TextView=TextView(context)
    private val errorText:TextView=TextView(context)

    private var requiredShow: Boolean = false
    private var leftIconShow: Boolean = false
    private var leftIconRes: Int = 0
    private var leftIconTint: Int? = null

    private var rightShow: Boolean = false
    private var rightIconShow:Boolean=false
    private var rightIconRes: Int = 0
    private var rightIconTint: Int? = null
    private var rightTextDisabled: Boolean = false

    /**
     * 输入框最大长度限制，-1 表示不限长度。
     */
    private var maxLength: Int = -1

    /**
     * 当前绑定到 [EditText] 上的长度过滤器。
     *
     * 限制变化时替换此过滤器，不影响其他过滤器。
     */
    private var maxLengthFilter: InputFilter.LengthFilter? = null

    /**
     * Defaults to true, so the clear button appears as soon as there is text, unless the layout or
     * setClearIconShow turns it off.
     */
    private var clearIconShown: Boolean = true
    /**
     * When false, the error state still swaps the background and shows errorText, but the input
     * text keeps its primary color.
     */
    private var errorHighlight: Boolean = true

    @JvmField var hadText: Boolean = false
    /** 恢复状态中时抑制 TextWatcher 回调，避免递归触发分发逻辑。 */
    @JvmField var restoringText: Boolean = false

    /**
     * Receives the current text from onTextChanged, except while restoringText is set.
     */
    @JvmField var textChangedListener:((CharSequence)->Unit)?=null
    @JvmField var inputClearListener: (() -> Unit)?=null
    /**
     * Attached to rightText only while the widget is neither disabled nor rightTextDisabled;
     * updateRightViews detaches it otherwise.
     */
    private var rightTextClickListener: View.OnClickListener?=null
    private var rightIconClickListener: View.OnClickListener?=null

    private var passwordHide: Boolean = false

    /**
     * Mirrors the widget's settings for a parcel. The constructor that takes a Parcel must read
     * fields in exactly the order writeToParcel writes them, so any new field has to be added at
     * the same position in both.
     */
    class InputSavedState : BaseSavedState {
        var text: String? = null
        var selectionStart: Int = 0
        var selectionEnd: Int = 0
        var inputState: Int = 0
        var requiredShow: Boolean = false
        var leftIconShow: Boolean = false
        var leftIconRes: Int = 0
        var leftIconTint: Int? = null
        var rightShow: Boolean = false
        var rightText: String? = null
        var rightTextDisabled: Boolean = false
        var rightIconShow: Boolean = false
        var rightIconRes: Int = 0
        var rightIconTint: Int? = null
        var clearIconShown: Boolean = true
        var tipText: String? = null
        var errorText: String? = null
        var errorHighlight: Boolean = true
        var hint: String? = null
        var inputType: Int = 1
        var passwordHide: Boolean = false
        var imeOptions: Int = 6

        /** 输入框最大长度限制，-1 表示不限。 */
        var maxLength: Int = -1

        /**
         * Each nullable tint is stored as a value followed by a presence flag. takeIf reads the
         * value first and then the flag inside its lambda, matching the write order; for example,
         * writing tint null gives 0 then 0, which reads back as null.
         */
        constructor(source: Parcel) : super(source) {
            text = source.readString()
            selectionStart = source.readInt()
            selectionEnd = source.readInt()
            inputState = source.readInt()
            requiredShow = source.readInt() == 1
            leftIconShow = source.readInt() == 1
            leftIconRes = source.readInt()
            leftIconTint = source.readInt().takeIf { source.readInt() == 1 }
            rightShow = source.readInt() == 1
            rightText = source.readString()
            rightTextDisabled = source.readInt() == 1
            rightIconShow = source.readInt() == 1
            rightIconRes = source.readInt()
            rightIconTint = source.readInt().takeIf { source.readInt() == 1 }
            clearIconShown = source.readInt() == 1
            tipText = source.readString()
            errorText = source.readString()
            errorHighlight = source.readInt() == 1
            hint = source.readString()
            inputType = source.readInt()
            passwordHide = source.readInt() == 1
            imeOptions = source.readInt()
            maxLength = source.readInt()
        }

        /**
         * Used when saving: only the superclass state is filled in here, and onSaveInstanceState
         * sets the remaining fields afterwards.
         */
        constructor(superState: Parcelable?) : super(superState)

        /**
         * Booleans are written as 1 or 0 ints, and each tint as value-or-0 followed by a 1 or 0
         * flag, so null stays distinct from a real color of 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(text)
            out.writeInt(selectionStart)
            out.writeInt(selectionEnd)
            out.writeInt(inputState)
            out.writeInt(if (requiredShow) 1 else 0)
            out.writeInt(if (leftIconShow) 1 else 0)
            out.writeInt(leftIconRes)
            out.writeInt(leftIconTint ?: 0)
            out.writeInt(if (leftIconTint != null) 1 else 0)
            out.writeInt(if (rightShow) 1 else 0)
            out.writeString(rightText)
            out.writeInt(if (rightTextDisabled) 1 else 0)
            out.writeInt(if (rightIconShow) 1 else 0)
            out.writeInt(rightIconRes)
            out.writeInt(rightIconTint ?: 0)
            out.writeInt(if (rightIconTint != null) 1 else 0)
            out.writeInt(if (clearIconShown) 1 else 0)
            out.writeString(tipText)
            out.writeString(errorText)
            out.writeInt(if (errorHighlight) 1 else 0)
            out.writeString(hint)
            out.writeInt(inputType)
            out.writeInt(if (passwordHide) 1 else 0)
            out.writeInt(imeOptions)
            out.writeInt(maxLength)
        }

        companion object {
            /**
             * Kept as a JVM static field, so the Parcelable machinery can find it by reflection.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<InputSavedState> =
                object : Parcelable.Creator<InputSavedState> {
                    override fun createFromParcel(source: Parcel): InputSavedState = InputSavedState(source)
                    override fun newArray(size: Int): Array<InputSavedState?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * The outer layout is vertical: the input row comes first, then tipText, then errorText.
     * Inside the row, views are added left icon, required mark, EditText, right text, clear
     * button, right icon, and only the EditText has weight 1, so it takes whatever width the
     * others leave.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        inputRow.orientation = HORIZONTAL
        inputRow.gravity = Gravity.CENTER_VERTICAL
        inputRow.minimumHeight = dp(R.dimen.dp_54)
        inputRow.setPaddingRelative(dp(R.dimen.dp_16), 0, dp(R.dimen.dp_16), 0)
        addView(inputRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        with(leftIcon) {
            scaleType = ImageView.ScaleType.FIT_CENTER
            inputRow.addView(
                this,
                LayoutParams(dp(R.dimen.dp_22), dp(R.dimen.dp_22)).apply {
                    marginEnd = dp(R.dimen.dp_4)
                }
            )
        }
        with(requiredMark) {
            text = "*"
            textDirection = View.TEXT_DIRECTION_LOCALE
            gravity = Gravity.CENTER
            isSingleLine = true
            setTextAppearance(R.style.text_body_1_regular)
            inputRow.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        with(editText) {
            textDirection = View.TEXT_DIRECTION_LOCALE
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            background = null
            isSingleLine = true
            setPadding(0, 0, 0, 0)
            minWidth = 0
            minHeight = 0
            gravity = Gravity.CENTER_VERTICAL
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_DONE
            setTextAppearance(R.style.text_body_1_regular)
            // Attaches the watcher with a reference to this widget; the text-change handling in
            // this file depends on it.
            addTextChangedListener(InputTextWatcher(this@UStateInputView, 1))
            inputRow.addView(
                this,
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginStart = dp(R.dimen.dp_4)
                }
            )
        }
        with(rightText) {
            isSingleLine = true
            textDirection = View.TEXT_DIRECTION_LOCALE
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            // Caps the trailing text width so that long labels are cut off with an ellipsis
            // instead of squeezing the EditText to nothing.
            maxWidth = dp(R.dimen.dp_220)
            setTextAppearance(R.style.text_body_1_regular)
            inputRow.addView(
                this,
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    marginStart = dp(R.dimen.dp_16)
                }
            )
        }
        with(clearButton) {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The clear button only empties the editable; the resulting text change is left to the
            // text watcher.
            setOnClickListener { onClearClick(it) }
            inputRow.addView(
                this,
                LayoutParams(dp(R.dimen.dp_22), dp(R.dimen.dp_22)).apply {
                    marginStart = dp(R.dimen.dp_16)
                }
            )
        }
        with(rightIconButton) {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            inputRow.addView(
                this,
                LayoutParams(dp(R.dimen.dp_22), dp(R.dimen.dp_22)).apply {
                    marginStart = dp(R.dimen.dp_16)
                }
            )
        }

        with(tipText) {
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextAppearance(R.style.text_body_2_regular)
            setTextColor(dim(R.color.color_font_weak))
            addView(
                this,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dp(R.dimen.dp_8)
                }
            )
        }
        with(errorText) {
            textDirection = View.TEXT_DIRECTION_LOCALE
            setTextAppearance(R.style.text_body_2_regular)
            setTextColor(dim(R.color.color_font_alert))
            addView(
                this,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dp(R.dimen.dp_8)
                }
            )
        }
        // Attributes are read by index from TitleBarStyleable.UStateInputView. Flags such as
        // requiredShow are assigned straight to fields without a refresh, relying on the single
        // refreshState call after this block.
        if (attributeSet != null) {
            val attr=context.obtainStyledAttributes(attributeSet, TitleBarStyleable.UStateInputView)
            try {
                setInputState(attr.getInt(18,0))
                requiredShow = attr.getBoolean(12, false)
                leftIconShow = attr.getBoolean(8, false)
                leftIconRes = attr.getResourceId(7, 0)
                leftIconTint = if (attr.hasValue(9)) attr.getColor(
                    9,
                    Color.TRANSPARENT
                ) else null
                rightShow = attr.getBoolean(16, false)
                rightIconShow = attr.getBoolean(14, false)
                rightIconRes = attr.getResourceId(13, 0)
                rightIconTint = if (attr.hasValue(15)) attr.getColor(
                    15,
                    Color.TRANSPARENT
                ) else null
                clearIconShown = attr.getBoolean(4, true)
                errorHighlight = attr.getBoolean(6, true)
                setHint(attr.getText(1))
                // The text is set before setInputMaxLength, so a too-long XML text is trimmed
                // there; for example, a text of 12 characters with a limit of 8 ends up as its
                // first 8 characters.
                setText(attr.getText(0))

                // Without the attribute, the TYPE_CLASS_TEXT set on the EditText above stays in
                // effect.
                if (attr.hasValue(2)) {
                    setInputType(attr.getInt(2, 1))
                }
                setPasswordHide(attr.getBoolean(11, false))
                setImeOptions(attr.getInt(3,6))
                setInputMaxLength(attr.getInt(10, -1))
                setRightText(attr.getText(17))
                setInputTipText(attr.getText(19))
                setErrorText(attr.getText(5))
            } finally {
                // recycle in finally releases the TypedArray even if a setter throws while the
                // attributes are being applied.
                attr.recycle()
            }
        }
        refreshState()
    }

    /**
     * Both this extension and dim(resId) would compile to the same JVM signature, so explicit JVM
     * names keep them apart; this helper resolves a color resource through
     * DimensionUtils.getColor.
     */
    @JvmName("colorOf")
    private fun Int.dim(): Int = DimensionUtils.getColor(this, this@UStateInputView)
    /**
     * Same reason as for the color helper: it separates Int.dp() from dp(resId) and resolves a
     * dimension resource to pixels through DimensionUtils.
     */
    @JvmName("pixelsOf")
    private fun Int.dp(): Int = DimensionUtils.getDimensionPixelSize(this, this@UStateInputView)
    private fun dim(resId: Int): Int = resId.dim()
    private fun dp(resId: Int): Int = resId.dp()

    /**
     * Recomputes every visual property from the current fields, so calling it repeatedly is
     * harmless. Text color picks disabled first, then alert only if the state is error and
     * errorHighlight is on, and primary otherwise; for example, state 1 with errorHighlight false
     * shows primary text on the error background.
     */
    private fun refreshState() {
        val disabled = inputState == 2
        val inputErrorText = inputState == 1
        val textColor = if (disabled) R.color.color_font_disabled.dim() else if (inputErrorText&& errorHighlight) R.color.color_font_alert.dim() else R.color.color_font_primary.dim()
        val hintColor = if (disabled) R.color.color_font_disabled.dim() else R.color.color_font_weak.dim()
        // Trailing text is greyed when the whole widget is disabled or when rightTextDisabled
        // alone is set.
        val rightColor = if (disabled||this.rightTextDisabled) R.color.color_font_disabled.dim() else R.color.color_font_primary.dim()
        val requiredColor = R.color.color_font_alert.dim()
        inputRow.setBackgroundResource(
            if (inputErrorText) R.drawable.uikit_input_bg_error else R.drawable.uikit_card_opacity_round_12
        )
        inputRow.isEnabled = !disabled
        editText.isEnabled = !disabled
        editText.setTextColor(textColor)
        editText.setHintTextColor(hintColor)
        rightText.setTextColor(rightColor)
        requiredMark.setTextColor(requiredColor)
        requiredMark.alpha = if (disabled) 0.4f else 1f
        requiredMark.visibility = if (requiredShow) View.VISIBLE else View.GONE
        // Tip and error lines are mutually exclusive: in state 1 the tip is hidden and the error
        // is shown if it is non-empty, and in states 0 and 2 the reverse holds.
        tipText.visibility = if (!inputErrorText && tipText.text.isNotEmpty()) View.VISIBLE else View.GONE
        errorText.visibility = if (inputErrorText && errorText.text.isNotEmpty()) View.VISIBLE else View.GONE
        // Both the show flag and a nonzero resource are needed; leftIconShow with resource 0 keeps
        // the icon gone.
        val iconVisible = leftIconShow&& leftIconRes!=0
        leftIcon.visibility = if (iconVisible) View.VISIBLE else View.GONE
        if (iconVisible) leftIcon.setImageDrawable(leftIconRes.drawable(leftIconTint))
        updateClearButton()
        updateRightViews()
    }

    /**
     * mutate gives this drawable its own state, so the tint does not change other drawables loaded
     * from the same resource. A null tint leaves the drawable's own colors.
     */
    private fun Int.drawable(tint:Int?=null): Drawable? = ContextCompat.getDrawable(context,this)?.mutate()?.also { drawable -> tint?.let { drawable.setTint(it) } }


    /**
     * 显示错误提示并切换到错误状态
     */
    fun showError(tip:String){
        // refreshState is called again after setInputState because setInputState returns early
        // when the state is already 1; without it, a new message would not update the error line's
        // visibility.
        errorText.text=tip
        setInputState(1)
        refreshState()
    }


    /**
     * Shown only when clearing is enabled, the widget is not disabled, and the EditText holds at
     * least one character. The icon is reloaded and tinted on each call that shows it.
     */
    fun updateClearButton() {
        val show = clearIconShown && inputState != 2 && editText.text.isNullOrEmpty().not()
        clearButton.visibility = if (show) View.VISIBLE else View.GONE
        if (show) clearButton.setImageDrawable(R.drawable.ic_uikit_remove_solid.drawable(R.color.color_icon_disabled.dim()))
    }

    private fun updateRightViews() {
        val disabled = inputState == 2
        // Trailing text needs both rightShow and a non-empty text; the trailing icon needs
        // rightIconShow and a nonzero resource.
        val hasRightText = rightShow&&rightText.text.isNotEmpty()
        val hasRightIcon = rightIconShow&&rightIconRes != 0
        rightText.visibility = if (hasRightText) View.VISIBLE else View.GONE
        rightText.isEnabled = !disabled && !rightTextDisabled
        rightText.setOnClickListener(if (disabled || rightTextDisabled) null else rightTextClickListener)
        rightIconButton.visibility = if (hasRightIcon) View.VISIBLE else View.GONE
        if (hasRightIcon) {
            rightIconButton.setImageDrawable(
                rightIconRes.drawable(rightIconTint)
            )
        }
        rightIconButton.setOnClickListener(rightIconClickListener)
    }
    fun getInputState():Int=inputState

    /**
     * Normalizes to 0, 1 or 2; any other value, such as 5 or -1, becomes 0. An unchanged state
     * returns without refreshing.
     */
    fun setInputState(value: Int) {
        val newValue= when(value){
            1->1
            2->2
            else->0
        }
        if (inputState == newValue) return
        inputState = newValue
        refreshState()
    }

    fun setLeftIconShow(show: Boolean) {
        this.leftIconShow = show
        refreshState()
    }


    /**
     * 左侧前置小图标
     */
    fun setLeftIconRes(resId: Int) {
        this.leftIconRes = resId
        refreshState()
    }

    /**
     * Tint for the left prefix icon.
     */
    fun setLeftIconTint(color: Int?) {
        this.leftIconTint = color
        refreshState()
    }


    fun setRequiredShow(show: Boolean ) {
        requiredShow = show
        refreshState()
    }

    fun setRightShow(show: Boolean ) {
        rightShow = show
        refreshState()
    }

    fun setRightIconShow(show: Boolean) {
        this.rightIconShow = show
        refreshState()
    }

    /**
     * Right action area icon resource. It is shown only when [rightIconShow] is true.
     */
    fun setRightIconRes(resId: Int) {
        this.rightIconRes = resId
        refreshState()
    }

    /**
     * Tint for the right action icon.
     */
    fun setRightIconTint(color: Int?) {
        this.rightIconTint = color
        refreshState()
    }
    fun setRightText(t:CharSequence?){
        rightText.text=t
        refreshState()
    }

    fun setRightTextDisabled(disabled: Boolean) {
        // Returns early when the flag is unchanged, so repeated calls do not trigger a full
        // refresh.
        if (this.rightTextDisabled == disabled) return
        this.rightTextDisabled = disabled
        refreshState()
    }

    fun setInputTipText(t:CharSequence?){
        tipText.text=t
        refreshState()
    }
    fun setErrorText(errorText:CharSequence?) {
        // Same text means no refresh. The new text only shows while the state is 1; use showError
        // to set the text and switch to the error state together.
        if (this.errorText.text == errorText) return
        this.errorText.text = errorText
        refreshState()
    }

    fun setErrorTextHighlight(enabled: Boolean) {
        errorHighlight = enabled
        refreshState()
    }

    /**
     * Enables or disables the right-side clear action.
     */
    fun setClearIconShow(show: Boolean) {
        // Only the clear button depends on this flag, so a full refresh is not needed.
        clearIconShown = show
        updateClearButton()
    }
    fun getText(): CharSequence? = editText.text
    /**
     * Goes through the EditText, so the installed length filter applies to the new text.
     */
    fun setText(t:CharSequence?){
        editText.setText(t)
    }

    /**
     * 设置输入框最大长度限制。
     *
     * - 传入非负数时，[EditText] 的输入、粘贴和 Activity 重建后的文本恢复都会被限制到该长度，当前超长文本会被裁剪；
     * - 传入负数时，移除组件维护的长度过滤器，恢复不限制长度；
     * - 无论长度是增加还是减少，都会替换组件自己维护的 InputFilter，保证旧限制不会残留。
     */
    fun setInputMaxLength(value: Int) {
        // Any negative input collapses to -1, for example -5 becomes -1, so "unlimited" has
        // exactly one stored value.
        maxLength = value.takeIf { it >= 0 } ?: -1
        val previousFilter = maxLengthFilter
        // Drops only the filter this method installed last time; filters added to the EditText
        // from elsewhere are kept and the new length filter is appended after them.
        val currentFilters = editText.filters
            .filterNot { filter -> previousFilter != null && filter == previousFilter }
        maxLengthFilter = maxLength.takeIf { it != -1 }?.let { InputFilter.LengthFilter(it) }
        editText.filters = (currentFilters + listOfNotNull(maxLengthFilter)).toTypedArray()
        // Filters act on text entered from now on, so text that is already too long is trimmed
        // here as well.
        trimStoredTextToMaxLength()
    }



    /**
     * Sets the input type and re-applies the password transformation.
     */
    fun setInputType(value: Int) {
        editText.inputType = value
        updatePasswordTransform()
    }

    fun isPasswordHide(): Boolean = passwordHide

    /**
     * Hides or shows the input as a password.
     */
    fun setPasswordHide(hidden: Boolean) {
        // The mask is set through the transformation method, independent of inputType;
        // setInputType reapplies it so the two stay consistent.
        passwordHide = hidden
        updatePasswordTransform()
    }

    fun setImeOptions(value: Int) {
        editText.imeOptions = value
    }

    fun setHint(hint: CharSequence?) {
        editText.hint = hint
    }

    fun setOnTextChangedListener(listener: ((CharSequence) -> Unit)?) {
        textChangedListener=listener
    }

    fun setOnInputClearListener(listener: (() -> Unit)?) {
        inputClearListener = listener
    }

    fun setOnRightTextClickListener(listener: OnClickListener?) {
        rightTextClickListener=listener
        updateRightViews()
    }

    fun setOnRightIconClickListener(listener: OnClickListener?) {
        rightIconClickListener=listener
        updateRightViews()
    }

    fun getEditText(): EditText = editText

    private fun onTextChanged(s: CharSequence) {
        // The clear button is updated even while text is being restored; only the listener call is
        // skipped.
        updateClearButton()
        // 恢复文本期间不分发变化，避免递归触发其他分发逻辑。
        if (restoringText) return
        textChangedListener?.invoke(s)
    }

    private fun onClearClick(view:View) {
        // Clears the existing editable in place, so filters and transformation on the EditText
        // stay as they are.
        editText.text?.clear()
    }


    // 允许密码可见，需要特殊处理textTransformMethod
    private fun updatePasswordTransform() {
        // Setting the transformation method also moves the cursor to the end of the current text,
        // or to 0 when there is none.
        val transform = if (passwordHide) PasswordTransformationMethod.getInstance() else null
        editText.transformationMethod = transform
        editText.setSelection(editText.text?.length ?: 0)
    }

    /**
     * 保存当前可变状态，用于 Activity 重建后的内部状态恢复。
     */
    override fun onSaveInstanceState(): Parcelable? {
        // The Android framework saves view state only for views that have an id, so an instance
        // without an id goes through neither this method nor the restore.
        val state = InputSavedState(super.onSaveInstanceState())
        state.text = editText.text?.toString()
        state.selectionStart = editText.selectionStart
        state.selectionEnd = editText.selectionEnd
        state.inputState = inputState
        state.requiredShow = requiredShow
        state.leftIconShow = leftIconShow
        state.leftIconRes = leftIconRes
        state.leftIconTint = leftIconTint
        state.rightShow = rightShow
        state.rightText = rightText.text?.toString()
        state.rightTextDisabled = rightTextDisabled
        state.rightIconShow = rightIconShow
        state.rightIconRes = rightIconRes
        state.rightIconTint = rightIconTint
        state.clearIconShown = clearIconShown
        state.tipText = tipText.text?.toString()
        state.errorText = errorText.text?.toString()
        state.errorHighlight = errorHighlight
        state.hint = editText.hint?.toString()
        state.inputType = editText.inputType
        state.passwordHide = passwordHide
        state.imeOptions = editText.imeOptions
        state.maxLength = maxLength
        return state
    }

    /**
     * 恢复内部可变状态，并刷新文本和光标位置。
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state of another type is handed to the superclass unchanged, and none of the widget's
        // fields are touched.
        if (state !is InputSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)

        // Called first, so it may refresh with fields not yet restored; the refreshState after the
        // text restore is what settles the final look.
        setInputState(state.inputState)
        requiredShow = state.requiredShow
        leftIconShow = state.leftIconShow
        leftIconRes = state.leftIconRes
        leftIconTint = state.leftIconTint
        rightShow = state.rightShow
        rightText.text = state.rightText
        rightTextDisabled = state.rightTextDisabled
        rightIconShow = state.rightIconShow
        rightIconRes = state.rightIconRes
        rightIconTint = state.rightIconTint
        clearIconShown = state.clearIconShown
        tipText.text = state.tipText
        errorText.text = state.errorText
        errorHighlight = state.errorHighlight

        // hint 恢复
        editText.hint = state.hint

        // inputType / 密码显示状态恢复
        editText.inputType = state.inputType
        // Only the field is set here; updatePasswordTransform after the text restore applies it,
        // once inputType and text are final.
        passwordHide = state.passwordHide

        // imeOptions 恢复
        editText.imeOptions = state.imeOptions

        // maxLength 恢复：调用 setInputMaxLength 确保 LengthFilter 同步
        setInputMaxLength(state.maxLength)

        // 文本恢复：先设置 restoringText = true，抑制 TextWatcher / 分发逻辑，
        // 避免 setText() 触发 onTextChanged 时对恢复中状态的副作用
        restoringText = true
        try {
            // Runs after setInputMaxLength, so the restored text passes through the restored
            // length filter; the try/finally clears restoringText even if setText throws.
            editText.setText(state.text.orEmpty())
        } finally {
            restoringText = false
        }

        updatePasswordTransform()
        refreshState()

        // 光标 clamp：使用恢复文本的实际长度做最终裁剪
        val textLength = editText.text?.length ?: 0
        // The saved selection can be beyond the restored text, for example if it was trimmed, so
        // both ends are clamped; a saved selection of 12..12 with text of length 8 becomes 8..8.
        editText.setSelection(
            state.selectionStart.coerceIn(0, textLength),
            state.selectionEnd.coerceIn(0, textLength),
        )
    }


    /** 将当前文本裁剪到最大长度。 */
    private fun trimStoredTextToMaxLength() {
        // Does nothing when unlimited, when there is no text, or when the text fits; "abcdef" with
        // a limit of 4 becomes "abcd" with the cursor after the 4th character.
        val limit = maxLength.takeIf { it != -1 } ?: return
        val text = editText.text ?: return
        if (text.length <= limit) return
        editText.setText(text.subSequence(0, limit))
        editText.setSelection(editText.text?.length ?: 0)
    }
}
