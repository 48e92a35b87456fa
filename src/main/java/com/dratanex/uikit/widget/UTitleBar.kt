/*
 * A top title bar widget: inflating its layout, it keeps shared show flags, a title position mode
 * and one content color, and pushes them onto the child views through two refresh helpers. Every
 * setter on those fields calls a helper, so views stay in step with whatever field changed last.
 * XML attributes are read once in init, then color, height and visibility are applied again so the
 * bar is set up even when no attributes exist. Icon setters drive the right-side show flags, so
 * passing a null drawable hides that icon.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.dratanex.iot.connect.R
import androidx.core.content.ContextCompat
import databinding.TitleBarBinding
import styleable.TitleBarStyleable
import util.DimensionUtils

class UTitleBar(context: Context, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs, 0) {
    /*binding*/
    val binding: TitleBarBinding

    /*内容色值*/
    var contentColorInt: Int = DimensionUtils.getColor(R.color.color_font_primary, this)
        set(value) {
            field = value
            applyContentColor()
        }

    var leftShow = true
        set(value) {
            field = value
            updateVisibility()
        }

    var titleShow = true
        set(value) {
            field = value
            updateVisibility()
        }

    /*标题展示位置*/
    var titleGravity: Int = 0
        set(value) {
            field = value
            // Mode 1 needs the taller 64dp minimum; any other value uses 56dp.
            minHeight = DimensionUtils.getDimensionPixelSize(if (value == 1) R.dimen.dp_64 else R.dimen.dp_56, this)
            updateVisibility()
        }

    var rightFirstShow: Boolean = false
        set(value) {
            field = value
            updateVisibility()
        }

    var rightSecondShow: Boolean = false
        set(value) {
            field = value
            updateVisibility()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.uikit_view_title_bar, this)
        // Binding must exist before the xml block below, because each property setter used there
        // touches binding views.
        binding = TitleBarBinding.bind(this)

        setPaddingRelative(DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this), 0, DimensionUtils.getDimensionPixelSize(R.dimen.dp_16, this), 0)

        // resolve from xml
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs, TitleBarStyleable.titleBarAttrs
            ).apply {
                // Icons are read before the show flags, so the flags below can keep a true already
                // set by setRightFirstIcon or setRightSecondIcon.
                try {
                    titleGravity = getInt(8, 0)
                    leftShow = getBoolean(2, true)
                    titleShow = getBoolean(9, true)
                    // 图标色调
                    contentColorInt =
                        getColor(1, contentColorInt)
                    // 标题
                    getText(0)?.let { title = it }
                    getText(3)?.let { setLeftText(it) }
                    getDrawable(4)?.let {
                        setRightFirstIcon(it)
                    }
                    getDrawable(6)?.let {
                        setRightSecondIcon(it)
                    }
                    // OR keeps the icon visible if a drawable was given even when the flag
                    // attribute is false or missing.
                    rightFirstShow = rightFirstShow ||
                        getBoolean(5, false)
                    rightSecondShow = rightSecondShow ||
                        getBoolean(7, false)
                } finally {
                    recycle()
                }
            }
        }
        // Repeats the setter work because without attrs none of the setters above ran.
        applyContentColor()
        minHeight = DimensionUtils.getDimensionPixelSize(if (titleGravity == 1) R.dimen.dp_64 else R.dimen.dp_56, this)
        updateVisibility()
    }

    private fun applyContentColor() {
        // One ColorStateList tint covers all three icons, so every icon state shows the same
        // color.
        val colorStateList = ColorStateList.valueOf(contentColorInt)
        binding.tvTitle.setTextColor(contentColorInt)
        binding.tvTitleStart.setTextColor(contentColorInt)
        binding.tvBack.setTextColor(contentColorInt)
        binding.ivBack.imageTintList = colorStateList
        binding.ivRightFirst.imageTintList = colorStateList
        binding.ivRightSecond.imageTintList = colorStateList
    }

    /**
     * The left slot uses INVISIBLE so its space is kept, while right icons use GONE and free their
     * room. Mode 1 shows tvTitleStart and hides tvTitle; any other mode does the reverse.
     */
    private fun updateVisibility() {
        val centerGravity = titleGravity == 1
        binding.llLeftSlot.visibility = if (leftShow) View.VISIBLE else View.INVISIBLE
        binding.tvTitle.visibility = if (titleShow && !centerGravity) View.VISIBLE else View.INVISIBLE
        binding.tvTitleStart.visibility =
            if (titleShow && centerGravity) View.VISIBLE else View.INVISIBLE
        binding.ivRightFirst.visibility = if (rightFirstShow) View.VISIBLE else View.GONE
        binding.ivRightSecond.visibility = if (rightSecondShow) View.VISIBLE else View.GONE
    }

    /**
     * 标题文本内容
     */
    var title: CharSequence?
        get()   = binding.tvTitle.text
        set(value) {
            // Both title views get the text, so changing titleGravity later shows the same title;
            // the getter reads only tvTitle.
            binding.tvTitle.text = value
            binding.tvTitleStart.text = value
        }

    /**
     * 左侧图标
     */
    fun setLeftIcon(drawable: Drawable?) {
        binding.ivBack.setImageDrawable(drawable)
        // Hiding only ivBack leaves tvBack and the slot's click area as they are.
        binding.ivBack.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    /**
     * 左侧图标
     */
    fun setLeftIconRes(@DrawableRes resId: Int) {
        // A resId of 0 is treated as no icon and hides it.
        setLeftIcon(if (resId == 0) null else ContextCompat.getDrawable(context, resId))
    }

    /**
     * 左侧文本内容
     */
    fun setLeftText(text: CharSequence?) {
        binding.tvBack.text = text
        // Null and empty text both give GONE, so an empty string hides the label too.
        binding.tvBack.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 左侧图标和文本的点击事件
     */
    fun setOnBackClickListener(listener: OnClickListener?) {
        // The listener sits on the whole left slot, so taps on the icon or the text both reach it.
        binding.llLeftSlot.setOnClickListener(listener)
    }

    /**
     * 右侧第一个图标的点击事件
     */
    fun setOnRightFirstClickListener(listener: OnClickListener?) {
        binding.ivRightFirst.setOnClickListener(listener)
    }

    /**
     * 右侧第二个图标的点击事件
     */
    fun setOnRightSecondClickListener(listener: OnClickListener?) {
        binding.ivRightSecond.setOnClickListener(listener)
    }

    /**
     * 右侧第一个图标
     */
    fun setRightFirstIcon(drawable: Drawable?) {
        binding.ivRightFirst.setImageDrawable(drawable)
        // Setting a drawable forces the icon shown and null hides it, overriding any earlier
        // rightFirstShow value.
        rightFirstShow = drawable != null
    }

    /**
     * 右侧第一个图标
     */
    fun setRightFirstIconRes(@DrawableRes resId: Int) {
        setRightFirstIcon(if (resId == 0) null else ContextCompat.getDrawable(context, resId))
    }

    /**
     * 右侧第二个图标
     */
    fun setRightSecondIcon(drawable: Drawable?) {
        binding.ivRightSecond.setImageDrawable(drawable)
        // Same rule as the first icon: a null drawable turns rightSecondShow off.
        rightSecondShow = drawable != null
    }

    /**
     * 右侧第二个图标
     */
    fun setRightSecondIconRes(@DrawableRes resId: Int) {
        setRightSecondIcon(if (resId == 0) null else ContextCompat.getDrawable(context, resId))
    }

    /**
     * 标题透明度，范围 [0, 1]
     */
    fun setTitleAlpha(alpha: Float) {
        // Out-of-range input is clamped, for example 1.5 becomes 1 and -0.2 becomes 0, and both
        // title views get the same value.
        val a = alpha.coerceIn(0f, 1f)
        binding.tvTitle.alpha = a
        binding.tvTitleStart.alpha = a
    }
}
