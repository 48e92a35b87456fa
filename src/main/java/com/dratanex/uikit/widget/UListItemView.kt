/*
 * List row built by inflating uikit_view_list_item into this ConstraintLayout. It shows a leading
 * icon, a title with an optional info icon, a description, right-side text with an optional red
 * dot, a trailing arrow or custom icon, and a divider. The child views are looked up once into a
 * ListItemBinding right after inflation, and every setter writes through that binding, so it must
 * exist before any setter runs. Visibility follows content: empty text or a null drawable hides
 * its view. The arrow, divider and red dot are recomputed together whenever their flags or the
 * right text change.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible

import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.R.id as ViewIds
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

import util.DimensionUtils

import styleable.TitleBarStyleable

import databinding.ListItemBinding

class UListItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr, 0) {
    private val binding: ListItemBinding
    /**
     * The initial values of these flags are stored without running their setters, so the setters
     * never touch binding before init assigns it.
     */
    var dividerShow: Boolean = true
        set(value) {
            field = value
            updateArrowAndDivider()
        }

    var arrowShow: Boolean = true
        set(value) {
            field = value
            updateArrowAndDivider()
        }

    var rightRedDotShow: Boolean = false
        set(value) {
            field = value
            updateRightRedDot()
        }

    /**
     * Holds the last tint passed to setIconTint, so setEnabled can restore it after the disabled
     * colour has replaced it.
     */
    private var iconTint: ColorStateList? = null

    init {

        // Inflating with this view as root attaches the layout's children directly to it, which is
        // where bindUIKitViews searches for them.
        LayoutInflater.from(context).inflate(R.layout.uikit_view_list_item, this)
        binding = bindUIKitViews()
        minHeight = DimensionUtils.getDimensionPixelSize(R.dimen.dp_54, this)
        clipToOutline = true
        if (attr != null) {
            context.obtainStyledAttributes(attr, TitleBarStyleable.UListItemView).apply {
                try {
                    // Enabled is written only when the attribute is present, so otherwise the
                    // current state stays. The overridden setEnabled also updates the children and
                    // the icon tint.
                    if (hasValue(0)) {
                        isEnabled = getBoolean(0, true)
                    }
                    getDrawable(4)?.let {
                        setIcon(it)
                    }
                    // setIconTint checks isEnabled, which is already settled above, so a disabled
                    // row keeps the disabled colour while the requested tint is stored for later.
                    if (hasValue(5)) {
                        setIconTint(getColorStateList(5))
                    }
                    title = getText(11)
                    val isTitleInfoShow = getBoolean(13, false)
                    setTitleInfoShow(isTitleInfoShow)
                    getDrawable(12)?.let {
                        setTitleInfoIcon(it)
                    }
                    description = getText(2)
                    setRightText(getText(9))
                    if (hasValue(10)) {
                        binding.rightTextView.setTextColor(getColorStateList(10))
                    }
                    getDrawable(6)?.let {
                        setRightIcon(it)
                    }
                    if (hasValue(8)) {
                        setRightIconTint(getColorStateList(8))
                    }
                    // Applied only when the attribute is present; otherwise the arrow keeps the
                    // size from the inflated layout.
                    if (hasValue(7)) {
                        setRightIconSize(
                            getDimensionPixelSize(
                                7,
                                DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this@UListItemView)
                            )
                        )
                    }
                    // Assigned after setRightIcon may already have changed arrowShow, so this
                    // attribute (default true) has the final say on the arrow's visibility.
                    arrowShow = getBoolean(1, true)
                    dividerShow = getBoolean(3, true)
                } finally {
                    recycle()
                }
            }
        }
        // Runs even without attributes, so the default flags reach the views: arrow and divider
        // visible, red dot hidden.
        updateArrowAndDivider()
    }

    // Every child of the inflated layout is required; a missing one fails with its resource name.
    private fun bindUIKitViews(): ListItemBinding {
        val rightTextArea = ViewBindings.findChildViewById<ConstraintLayout>(this, ViewIds.cl_right_text_area)
            ?: missingView(ViewIds.cl_right_text_area)
        // The guideline is only checked for presence; it is not stored in the binding.
        ViewBindings.findChildViewById<Guideline>(this, ViewIds.guideline_right_text_start)
            ?: missingView(ViewIds.guideline_right_text_start)
        val arrowView = ViewBindings.findChildViewById<ImageView>(this, ViewIds.iv_arrow)
            ?: missingView(ViewIds.iv_arrow)
        val iconView = ViewBindings.findChildViewById<ImageView>(this, ViewIds.iv_icon)
            ?: missingView(ViewIds.iv_icon)
        val titleInfoView = ViewBindings.findChildViewById<ImageView>(this, ViewIds.iv_title_info)
            ?: missingView(ViewIds.iv_title_info)
        val descriptionView = ViewBindings.findChildViewById<TextView>(this, ViewIds.tv_description)
            ?: missingView(ViewIds.tv_description)
        val rightTextView = ViewBindings.findChildViewById<TextView>(this, ViewIds.tv_right_text)
            ?: missingView(ViewIds.tv_right_text)
        val titleView = ViewBindings.findChildViewById<TextView>(this, ViewIds.tv_title)
            ?: missingView(ViewIds.tv_title)
        val dividerView = ViewBindings.findChildViewById<View>(this, ViewIds.v_divider)
            ?: missingView(ViewIds.v_divider)
        val pressedOverlayView = ViewBindings.findChildViewById<View>(this, ViewIds.v_pressed_overlay)
            ?: missingView(ViewIds.v_pressed_overlay)
        val redDotView = ViewBindings.findChildViewById<ImageFilterView>(this, ViewIds.v_right_text_red_dot)
            ?: missingView(ViewIds.v_right_text_red_dot)
        return ListItemBinding(
            this, rightTextArea, arrowView, iconView, titleInfoView, descriptionView,
            rightTextView, titleView, dividerView, pressedOverlayView, redDotView
        )
    }

    /**
     * Returning Nothing lets each elvis branch in bindUIKitViews type-check as a non-null view.
     * The message carries the resource name in package:type/entry form.
     */
    private fun missingView(id: Int): Nothing {
        throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }

    fun getRightText(): String {
        return binding.rightTextView.text.toString()
    }

    /**
     * The right text area follows the right text's visibility, and the red dot needs both
     * rightRedDotShow and visible right text. Setting the flag while the text is empty therefore
     * shows nothing until text arrives.
     */
    fun updateRightRedDot() {
        binding.rightTextArea.visibility = if (binding.rightTextView.isVisible) View.VISIBLE else View.GONE
        binding.redDotView.visibility =
            if (rightRedDotShow && binding.rightTextView.isVisible) View.VISIBLE else View.GONE
    }

    fun updateArrowAndDivider() {
        binding.arrowView.visibility = if (arrowShow) View.VISIBLE else View.GONE
        // INVISIBLE keeps the divider's space, so hiding it does not shift the layout, whereas the
        // arrow is removed with GONE.
        binding.dividerView.visibility = if (!dividerShow) View.INVISIBLE else View.VISIBLE
        updateRightRedDot()
    }

    /**
     * After super, isEnabled holds the new value. Clickable and focusable follow it, every direct
     * child receives the same enabled state, and the icon tint switches between the stored
     * iconTint and color_icon_disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        isClickable = enabled
        isFocusable = enabled
        repeat(childCount) {
            getChildAt(it).isEnabled = enabled
        }
        binding.iconView.imageTintList = if (isEnabled) {
            iconTint
        } else {
            ColorStateList.valueOf(DimensionUtils.getColor(com.dratanex.iot.connect.R.color.color_icon_disabled, this))
        }
    }

    fun setIcon(drawable: Drawable?) {
        binding.iconView.setImageDrawable(drawable)
        binding.iconView.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    fun setIconRes(resId: Int) {
        if (resId == 0) {
            setIcon(null)
        } else {
            setIcon(ContextCompat.getDrawable(context, resId))
        }
    }

    /**
     * The tint is stored even while the row is disabled, so a later setEnabled(true) restores it.
     */
    fun setIconTint(tint: ColorStateList?) {
        iconTint = tint
        binding.iconView.imageTintList = if (isEnabled) {
            tint
        } else {
            ColorStateList.valueOf(DimensionUtils.getColor(com.dratanex.iot.connect.R.color.color_icon_disabled, this))
        }
    }

    fun setIconTint(color: Int) {
        setIconTint(ColorStateList.valueOf(color))
    }

    fun setOnTitleInfoClickListener(listener: OnClickListener?) {
        binding.titleInfoView.setOnClickListener(listener)
    }

    /**
     * A null drawable hides the arrow and a non-null one shows it. This goes through arrowShow's
     * setter, which also refreshes the divider and the red dot.
     */
    fun setRightIcon(drawable: Drawable?) {
        binding.arrowView.setImageDrawable(drawable)
        arrowShow = drawable != null
    }

    fun setRightIconColor(color: Int?) {
        setRightIconTint(color?.let { ColorStateList.valueOf(it) })
    }

    fun setRightIconRes(resId: Int) {
        if (resId == 0) {
            setRightIcon(null)
        } else {
            setRightIcon(ContextCompat.getDrawable(context, resId))
        }
    }

    /**
     * Negative sizes are ignored, which also excludes MATCH_PARENT and WRAP_CONTENT; 0 is
     * accepted. Reassigning layoutParams makes the view request a new layout.
     */
    fun setRightIconSize(sizePx: Int) {
        if (sizePx < 0) {
            return
        }
        binding.arrowView.layoutParams = binding.arrowView.layoutParams.apply {
            width = sizePx
            height = sizePx
        }
    }

    fun setRightIconTint(tint: ColorStateList?) {
        binding.arrowView.imageTintList = tint
    }

    /**
     * Null or empty text hides the right text, and updateRightRedDot then hides the text area and
     * the red dot along with it.
     */
    fun setRightText(text: CharSequence?) {
        binding.rightTextView.text = text
        binding.rightTextView.visibility = if (text.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        updateRightRedDot()
    }

    fun setRightTextColor(color: Int) {
        binding.rightTextView.setTextColor(color)
    }

    fun setRightTextColorRes(resId: Int) {
        setRightTextColor(DimensionUtils.getColor(resId, this))
    }

    fun setTitleInfoIcon(drawable: Drawable?) {
        binding.titleInfoView.setImageDrawable(drawable)
    }

    fun setTitleInfoShow(show: Boolean) {
        binding.titleInfoView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Null or empty text hides the description. The title setter below, unlike this one, never
     * changes visibility.
     */
    var description: CharSequence?
        get() = binding.descriptionView.text
        set(value) {
            binding.descriptionView.text = value
            binding.descriptionView.visibility =
                if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    var title: CharSequence?
        get() = binding.titleView.text
        set(value) {
            binding.titleView.text = value
        }
}
