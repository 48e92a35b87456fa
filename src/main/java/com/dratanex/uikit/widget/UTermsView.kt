/*
 * A terms-agreement row with a checkbox, tappable terms text and an action button. termsChecked is
 * the single source of truth: row and checkbox clicks write it. Its setter, like those of
 * actionEnabled and allowUncheckedAction, calls refreshState to sync the checkbox, the button's
 * enabled state and the view's selected state. The action button passes the current checked state
 * to its callback.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout

import com.dratanex.iot.connect.R

import databinding.UTermsViewBinding

import util.DimensionUtils

import styleable.TitleBarStyleable

import app.text.PunctuationSpacer

class UTermsView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * The layout is inflated with this view as its root, so it is attached directly.
     */
    private val binding =
        UTermsViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.uikit_view_terms, this))

    private var checkedChangeListener: TermsCheckedListener? = null
    private var actionClickListener: ((UTermsView, Boolean) -> Unit)? = null

    var termsChecked: Boolean = false
        set(value) {
            // Equal values return early, so listeners and the accessibility event fire only on
            // real changes, programmatic ones included.
            if (field == value) return
            field = value
            refreshState()
            checkedChangeListener?.onCheckedChanged(this, value)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
        }

    var actionEnabled: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            refreshState()
        }
    var allowUncheckedAction: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            refreshState()
        }

    init {
        orientation = VERTICAL
        setPaddingRelative(
            DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this),
            DimensionUtils.getDimensionPixelSize(R.dimen.dp_0, this),
            DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this),
            DimensionUtils.getDimensionPixelSize(R.dimen.dp_24, this)
        )
        // Lets clickable spans in the terms text respond to taps; the zero highlight color hides
        // the pressed-link highlight.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.termsText.highlightColor = 0
        binding.termsTextRow.setOnClickListener { onRowClicked() }
        binding.checkBox.setOnClickListener { onCheckboxClicked() }
        binding.actionButton.setOnClickListener { onActionClicked() }
        attrs?.let {
            context.obtainStyledAttributes(it, TitleBarStyleable.termsViewAttrs).apply {
                try {
                    setTermsText(getText(3))
                    binding.actionButton.text = getText(1)
                    // This runs before any listener can be set, so no change callback fires here.
                    termsChecked = getBoolean(2, false)
                    allowUncheckedAction = getBoolean(0, false)
                } finally {
                    recycle()
                }
            }
        }
        // Needed when the attributes left every property at its default, because the setters then
        // returned without syncing the views.
        refreshState()
    }

    fun setOnActionClickListener(listener: ((UTermsView, Boolean) -> Unit)?) {
        actionClickListener = listener
    }

    fun setOnTermsCheckedChangeListener(listener: TermsCheckedListener?) {
        checkedChangeListener = listener
    }

    fun setActionText(text: CharSequence?) {
        binding.actionButton.text = text
    }

    fun setTermsText(text: CharSequence?) {
        binding.termsText.apply {
            setText(PunctuationSpacer.applyPunctuationSpacing(text, paint))
        }
    }

    private fun onRowClicked() {
        termsChecked = !termsChecked
    }

    private fun onCheckboxClicked() {
        // The checkbox has already toggled itself, so its state is copied back rather than
        // inverted.
        termsChecked = binding.checkBox.isChecked
    }

    private fun onActionClicked() {
        actionClickListener?.invoke(this, termsChecked)
    }

    private fun refreshState() {
        binding.checkBox.isChecked = termsChecked
        // With actionEnabled true and termsChecked false, the button is enabled only if
        // allowUncheckedAction is true; actionEnabled false always disables it.
        binding.actionButton.isEnabled = actionEnabled && (termsChecked || allowUncheckedAction)
        isSelected = termsChecked
    }

    fun interface TermsCheckedListener {
        fun onCheckedChanged(view: UTermsView, checked: Boolean)
    }
}
