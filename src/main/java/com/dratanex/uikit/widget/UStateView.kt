/*
 * Shows a status icon, a message and an optional reload button for one of five states, chosen
 * through stateType. Styled attributes read in init supply the per-state texts, an optional fixed
 * message, the text color and the initial state. Assigning stateType redraws the icon and message
 * from those fields. Reload clicks go to a ReloadListener when one is set.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.dratanex.iot.connect.R
import androidx.core.content.ContextCompat

import databinding.StateViewBinding

import styleable.TitleBarStyleable

class UStateView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * The layout is inflated without attaching it to this view, then added by hand as the only
     * child.
     */
    private val binding =
        StateViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.uikit_view_state, this, false)).also {
            addView(it.root)
        }

    /**
     * Assigned only in init; when it is non-null, it replaces the per-state text for every state.
     */
    private var message: CharSequence? = null
    private var noNetworkText: CharSequence? = context.getText(R.string.uikit_state_no_network)
    private var loadFailedText: CharSequence? = context.getText(R.string.uikit_state_load_failed)
    private var serverErrorText: CharSequence? = context.getText(R.string.uikit_state_server_error)
    private var timeoutText: CharSequence? = context.getText(R.string.uikit_state_timeout)
    private var emptyText: CharSequence? = context.getText(R.string.uikit_state_empty)

    private var reloadListener: ReloadListener? = null

    // 1 load failed, 2 server error, 3 timeout, 4 empty; any other value shows the no-network state
    var stateType: Int = 0
        set(type) {
            // Out-of-range values collapse to 0, so setting 7 stores 0 and shows the no-network
            // icon and text.
            val normalizedType = when (type) {
                1, 2, 3, 4 -> type

                else -> 0
            }
            field = normalizedType
            binding.icon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    when (normalizedType) {
                        1 -> R.drawable.ic_uikit_state_load_failed
                        2 -> R.drawable.ic_uikit_state_server_error
                        3 -> R.drawable.ic_uikit_state_timeout
                        4 -> R.drawable.ic_uikit_state_empty
                        else -> R.drawable.ic_uikit_state_no_network
                    }
                )
            )
            // Uses message first, then the state's text, then an empty string; with no message and
            // type 3, the timeout text is shown.
            binding.messageView.text = message ?: when (normalizedType) {
                1 -> loadFailedText
                2 -> serverErrorText
                3 -> timeoutText
                4 -> emptyText
                else -> noNetworkText
            } ?: ""
        }

    init {
        context.obtainStyledAttributes(attrs, TitleBarStyleable.stateViewAttrs).apply {
            try {
                // The texts and message must be read before stateType is assigned below, because
                // its setter copies them into the views.
                readStyleTexts()
                message = getText(2)
                // Without this attribute, the layout's own text color is kept.
                if (hasValue(3)) {
                    setMessageTextColor(getColor(3, 0))
                }
                stateType = getInt(9, 0)
                setReloadShow(getBoolean(5, true))
                setReloadText(getText(6) ?: context.getText(R.string.uikit_state_reload))
            } finally {
                recycle()
            }
        }
        binding.reloadButton.setOnClickListener { onReloadClicked() }
    }

    fun setOnReloadClickListener(listener: ReloadListener?) {
        reloadListener = listener
    }

    fun setMessageTextColor(color: Int) {
        binding.messageView.setTextColor(color)
    }

    fun setReloadShow(show: Boolean) {
        binding.reloadButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setReloadText(text: CharSequence?) {
        binding.reloadButton.text = text ?: ""
    }

    /**
     * Each attribute replaces the string-resource default only when it is present.
     */
    private fun TypedArray.readStyleTexts() {
        noNetworkText = getText(4) ?: noNetworkText
        loadFailedText = getText(1) ?: loadFailedText
        serverErrorText = getText(7) ?: serverErrorText
        timeoutText = getText(8) ?: timeoutText
        emptyText = getText(0) ?: emptyText
    }

    private fun onReloadClicked() {
        // Clicks are ignored when no listener is set.
        val listener = reloadListener ?: return
        listener.onReload()
    }

    fun interface ReloadListener {
        fun onReload()
    }
}
