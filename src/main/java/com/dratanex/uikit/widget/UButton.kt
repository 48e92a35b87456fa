/*
 * Android button whose background, text colours, text size, padding, minimum size, gravity, line
 * limit, ellipsis, caps and drawable padding all come from one of 45 style resources picked by
 * three integer codes. The constructor reads the codes from layout attributes and passes them to
 * ButtonStyles.resolveStyleRes, which maps kind, variant and size to a style. applyStyleAttributes
 * then reads that style one attribute at a time and applies each value to the view. applyStyleRes
 * restyles an existing button at run time, always at the large size. Every TypedArray is recycled
 * in a finally block once its value has been read.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatButton

import com.dratanex.iot.connect.R

import styleable.TitleBarStyleable

/**
 * The defStyleAttr of 0 means the superclass consults no theme-level default style, so the look
 * comes from the style chosen in init.
 */
class UButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs, 0) {
    init {
        context.obtainStyledAttributes(attrs, TitleBarStyleable.UButton, 0, 0).apply {
            try {
                // Attribute index 0 supplies kind, index 2 supplies variant and index 1 supplies
                // size, matching resolveStyleRes's parameter order. A missing attribute reads as
                // DEFAULT, so a tag with none of them gets the primary solid large style.
                val styleRes = ButtonStyles.resolveStyleRes(
                    getInt(0, DEFAULT),
                    getInt(2, DEFAULT),
                    getInt(1, DEFAULT)
                )

                applyStyleAttributes(context, styleRes)

            } finally {
                recycle()
            }
        }
    }

    /**
     * Size is fixed at 0, which resolveStyleRes treats as large; for example, applyStyleRes(3, 1)
     * applies uikit_button_danger_outline_large. Properties the new style does not define are
     * reset as described for applyStyleAttributes.
     */
    fun applyStyleRes(kind: Int, variant: Int) {
        applyStyleAttributes(
            context, ButtonStyles.resolveStyleRes(
                kind, variant, 0
            )
        )
    }

    /**
     * Each attribute gets its own obtainStyledAttributes call on the style resource, so the
     * absence of one attribute never affects another. Background, text colour and drawable tint
     * are replaced only when the style provides them, and text size only when it is positive.
     * Padding, minimum size, drawable padding, ellipsis and all-caps are set on every call,
     * falling back to 0, null or false.
     */
    fun applyStyleAttributes(context: Context, styleRes: Int) {
        context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.background)).apply {
            val background = try {
                getDrawable(0)
            } finally {
                recycle()
            }
            background?.let {
                setBackground(it)
            }
        }

        context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.textColor)).apply {
            val textColor = try {
                getColorStateList(0)
            } finally {
                recycle()
            }
            textColor?.let {
                setTextColor(it)
            }
        }

        context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.drawableTint)).apply {
            val drawableTint = try {
                getColorStateList(0)
            } finally {
                recycle()
            }
            drawableTint?.let {
                setCompoundDrawableTintList(it)
            }
        }

        // getDimension returns pixels already scaled for density, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.textSize)).apply {
            val textSize = try {
                getDimension(0, 0f)
            } finally {
                recycle()
            }
            if (textSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
        // getDimensionAttr yields 0 for any padding side the style omits, so a style without
        // padding clears padding set earlier in XML or code.
        val paddingStart = getDimensionAttr(context, styleRes, android.R.attr.paddingStart)
        val paddingEnd = getDimensionAttr(context, styleRes, android.R.attr.paddingEnd)
        val paddingTop = getDimensionAttr(context, styleRes, android.R.attr.paddingTop)
        val paddingBottom = getDimensionAttr(context, styleRes, android.R.attr.paddingBottom)
        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)

        setMinHeight(getDimensionAttr(context, styleRes, android.R.attr.minHeight));
        setMinWidth(getDimensionAttr(context, styleRes, android.R.attr.minWidth));

        // -1 is getIntAttr's marker for an absent attribute, so gravity here and maxLines below
        // keep their current values unless the style sets them.
        val gravity = getIntAttr(context, styleRes, android.R.attr.gravity)
        if (gravity != -1) {
            setGravity(gravity);
        }

        val maxLines = getIntAttr(context, styleRes, android.R.attr.maxLines)
        if (maxLines != -1) {
            setMaxLines(maxLines)
        }

        // Only codes 1 to 4 map to a truncation mode. Any other value, including the absent marker
        // -1, gives null, and setEllipsize(null) turns truncation off.
        val ellipsize = getIntAttr(context, styleRes, android.R.attr.ellipsize)
        val ellipsizeTru = when (ellipsize) {
            1 -> {
                TextUtils.TruncateAt.START
            }

            2 -> {
                TextUtils.TruncateAt.MIDDLE
            }

            3 -> {
                TextUtils.TruncateAt.END
            }

            4 -> {
                TextUtils.TruncateAt.MARQUEE
            }

            else -> {
                null
            }
        }
        setEllipsize(ellipsizeTru)

        // A missing textAllCaps reads as false, so caps are explicitly switched off rather than
        // left as they were.
        context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.textAllCaps)).apply {
            val textAllCaps = try {
                getBoolean(0, false)
            } finally {
                recycle()
            }
            setAllCaps(textAllCaps)
        }

        setCompoundDrawablePadding(getDimensionAttr(context, styleRes, android.R.attr.drawablePadding));

        // Clearing the state list animator removes any press elevation or translation animation
        // the platform or theme attached, leaving the style's background to show state.
        stateListAnimator = null
    }

    companion object {
        /**
         * The code that resolveStyleRes maps to primary, solid and large; it is the fallback
         * whenever a layout attribute is missing.
         */
        const val DEFAULT = 0

        /**
         * Reads one dimension from a style as whole pixels through getDimensionPixelSize,
         * returning 0 when the style lacks it.
         */
        @JvmStatic
        fun getDimensionAttr(context: Context, styleRes: Int, attr: Int): Int {
            return context.obtainStyledAttributes(styleRes, intArrayOf(attr)).run {
                try {
                    getDimensionPixelSize(0, 0)
                } finally {
                    recycle()
                }
            }
        }

        /**
         * Reads one integer or enum attribute from a style, returning -1 when it is absent;
         * callers treat -1 as "leave unchanged".
         */
        @JvmStatic
        fun getIntAttr(context: Context, styleRes: Int, attr: Int): Int {
            return context.obtainStyledAttributes(styleRes, intArrayOf(attr)).run {
                try {
                    getInt(0, -1)
                } finally {
                    recycle()
                }
            }
        }
    }


    /**
     * A pure lookup that tests variant first, then kind, then size. Only the listed codes select a
     * branch, so any other number, negative or large, falls through to solid, primary or large
     * respectively. For example, kind 2, variant 0 and size 1 take the outer else, then kind 2,
     * then size 1, giving uikit_button_warning_solid_small.
     */
    object ButtonStyles {
        /**
         * kind: 1 secondary, 2 warning, 3 danger, 4 brand, otherwise primary.
         * variant: 1 outline, 2 none, otherwise solid.
         * size: 1 small, 2 mini, otherwise large.
         */
        fun resolveStyleRes(kind: Int, variant: Int, size: Int): Int {
            return when (variant) {
                1 -> when (kind) {
                    1 -> when (size) {
                        1 -> R.style.uikit_button_secondary_outline_small
                        2 -> R.style.uikit_button_secondary_outline_mini
                        else -> R.style.uikit_button_secondary_outline_large
                    }
                    2 -> when (size) {
                        1 -> R.style.uikit_button_warning_outline_small
                        2 -> R.style.uikit_button_warning_outline_mini
                        else -> R.style.uikit_button_warning_outline_large
                    }
                    3 -> when (size) {
                        1 -> R.style.uikit_button_danger_outline_small
                        2 -> R.style.uikit_button_danger_outline_mini
                        else -> R.style.uikit_button_danger_outline_large
                    }
                    4 -> when (size) {
                        1 -> R.style.uikit_button_brand_outline_small
                        2 -> R.style.uikit_button_brand_outline_mini
                        else -> R.style.uikit_button_brand_outline_large
                    }
                    else -> when (size) {
                        1 -> R.style.uikit_button_primary_outline_small
                        2 -> R.style.uikit_button_primary_outline_mini
                        else -> R.style.uikit_button_primary_outline_large
                    }
                }
                2 -> when (kind) {
                    1 -> when (size) {
                        1 -> R.style.uikit_button_secondary_none_small
                        2 -> R.style.uikit_button_secondary_none_mini
                        else -> R.style.uikit_button_secondary_none_large
                    }
                    2 -> when (size) {
                        1 -> R.style.uikit_button_warning_none_small
                        2 -> R.style.uikit_button_warning_none_mini
                        else -> R.style.uikit_button_warning_none_large
                    }
                    3 -> when (size) {
                        1 -> R.style.uikit_button_danger_none_small
                        2 -> R.style.uikit_button_danger_none_mini
                        else -> R.style.uikit_button_danger_none_large
                    }
                    4 -> when (size) {
                        1 -> R.style.uikit_button_brand_none_small
                        2 -> R.style.uikit_button_brand_none_mini
                        else -> R.style.uikit_button_brand_none_large
                    }
                    else -> when (size) {
                        1 -> R.style.uikit_button_primary_none_small
                        2 -> R.style.uikit_button_primary_none_mini
                        else -> R.style.uikit_button_primary_none_large
                    }
                }
                else -> when (kind) {
                    1 -> when (size) {
                        1 -> R.style.uikit_button_secondary_solid_small
                        2 -> R.style.uikit_button_secondary_solid_mini
                        else -> R.style.uikit_button_secondary_solid_large
                    }
                    2 -> when (size) {
                        1 -> R.style.uikit_button_warning_solid_small
                        2 -> R.style.uikit_button_warning_solid_mini
                        else -> R.style.uikit_button_warning_solid_large
                    }
                    3 -> when (size) {
                        1 -> R.style.uikit_button_danger_solid_small
                        2 -> R.style.uikit_button_danger_solid_mini
                        else -> R.style.uikit_button_danger_solid_large
                    }
                    4 -> when (size) {
                        1 -> R.style.uikit_button_brand_solid_small
                        2 -> R.style.uikit_button_brand_solid_mini
                        else -> R.style.uikit_button_brand_solid_large
                    }
                    else -> when (size) {
                        1 -> R.style.uikit_button_primary_solid_small
                        2 -> R.style.uikit_button_primary_solid_mini
                        else -> R.style.uikit_button_primary_solid_large
                    }
                }
            }
        }
    }
}
