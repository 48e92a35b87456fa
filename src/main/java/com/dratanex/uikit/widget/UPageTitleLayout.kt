/*
 * A FrameLayout that stacks a collapsible large title above one content child inside a
 * CoordinatorLayout, with a compact title bar that fades in as the large title scrolls away. The
 * constructor inflates the fixed chrome directly into itself, then reads XML attributes and hooks
 * the app bar's offset listener to drive the crossfade. Every later child goes through addView,
 * which moves it into the coordinator and, when content scrolling is on, wraps it in a
 * NestedScrollView. Setters change shared flags and then re-run updateLayout, updateTitleAlpha and
 * updateContentPadding so visibility, scroll flags, alpha and bottom padding stay in step.
 */
package com.dratanex.uikit.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.use
import androidx.core.view.isVisible
import androidx.core.view.NestedScrollingChild
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePaddingRelative
import androidx.core.widget.NestedScrollView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dratanex.iot.connect.R
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewbinding.ViewBindings

import databinding.DialogCallbacks

import styleable.TitleBarStyleable

import util.DimensionUtils

class UPageTitleLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, DEFAULT_STATE) {
    val coordinatorLayout: CoordinatorLayout
        get() {
            return binding.coordinatorLayout
        }
    val titleBar: UTitleBar
        get() {
            return binding.titleBar
        }

    /**
     * Gap, in pixels, placed above and below the large title; the top gap is added on top of the
     * header height.
     */
    private val contentSpacing = DimensionUtils.getDimensionPixelSize(R.dimen.dp_8, this)
    /**
     * Scroll distance over which the title crossfade completes, capped by the app bar's scroll
     * range in the offset listener.
     */
    private val defaultHeight = DimensionUtils.getDimensionPixelSize(R.dimen.dp_48, this)
    private val interpolator = AccelerateInterpolator()

    /**
     * Holds the five required views found in init; assigned once, so it can never be null after
     * construction.
     */
    val binding: DialogCallbacks
    private var contentView: View? = null
    /**
     * The content's own bottom padding, saved when it is attached, so the reserved height is added
     * to this base value and never piles up on repeated calls.
     */
    private var contentPaddingBottom = 0

    private var title: CharSequence? = null
    /**
     * Collapse fraction from 0 to 1, where 1 means the app bar has scrolled its full range;
     * onSaveInstanceState reads it.
     */
    private var titleProgress = 0f
    private var titleCollapsible = true
    val isTitleCollapsible: Boolean get() = titleCollapsible
    private var largeTitleShow = false
    private var bottomReserveEnabled = false
    private var contentScrollEnabled = true
    /**
     * True only while the constructor inflates its own layout, so addView passes those views
     * straight to the FrameLayout.
     */
    private var initializing = true

    init {
        LayoutInflater.from(context).inflate(R.layout.uikit_view_page_title_layout, this)
        // Track the first required view that could not be found
        var missingId = R.id.app_bar_layout
        var views: DialogCallbacks? = null
        val appBar = ViewBindings.findChildViewById<AppBarLayout>(this, R.id.app_bar_layout)
        if (appBar != null) {
            missingId = R.id.collapsing_toolbar_layout
            val collapsingToolbar =
                ViewBindings.findChildViewById<CollapsingToolbarLayout>(this, R.id.collapsing_toolbar_layout)
            if (collapsingToolbar != null) {
                missingId = R.id.coordinator_layout
                val coordinator =
                    ViewBindings.findChildViewById<CoordinatorLayout>(this, R.id.coordinator_layout)
                if (coordinator != null) {
                    missingId = R.id.title_bar
                    val titleBarView = ViewBindings.findChildViewById<UTitleBar>(this, R.id.title_bar)
                    if (titleBarView != null) {
                        missingId = R.id.tv_large_title
                        val largeTitle = ViewBindings.findChildViewById<TextView>(this, R.id.tv_large_title)
                        if (largeTitle != null) {
                            views = DialogCallbacks(this, appBar, collapsingToolbar, coordinator, titleBarView, largeTitle)
                        }
                    }
                }
            }
        }
        binding = views
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
        initializing = false
        // Attributes are read by position in TitleBarStyleable.attrs; with a null AttributeSet
        // every flag keeps its field default.
        attrs?.let {
            context.obtainStyledAttributes(it, TitleBarStyleable.attrs).use { typedArray ->
                largeTitleShow = typedArray.getBoolean(4, false)
                titleCollapsible = typedArray.getBoolean(12, true)
                bottomReserveEnabled = typedArray.getBoolean(1, false)
                contentScrollEnabled = typedArray.getBoolean(3, true)
                // Goes through setTitle so the large title and the title bar both get the text.
                typedArray.getText(0)?.let(::setTitle)
                if (typedArray.hasValue(13)) {
                    setTitleBarColorInt(typedArray.getColor(13, 0))
                }
                if (typedArray.hasValue(2)) {
                    val titleBarContentColor = typedArray.getColor(2, binding.titleBar.contentColorInt)
                    binding.titleBar.contentColorInt = titleBarContentColor
                }
                binding.titleBar.leftShow = typedArray.getBoolean(6, true)
                typedArray.getText(7)?.let { text -> binding.titleBar.setLeftText(text) }
                typedArray.getDrawable(5)?.let { drawable -> binding.titleBar.setLeftIcon(drawable) }
                typedArray.getDrawable(8)?.let { drawable -> binding.titleBar.setRightFirstIcon(drawable) }
                typedArray.getDrawable(10)?.let { drawable -> binding.titleBar.setRightSecondIcon(drawable) }
                // Combined with OR, so XML can turn a right icon on but can never hide one the
                // title bar already shows.
                binding.titleBar.rightFirstShow = binding.titleBar.rightFirstShow || typedArray.getBoolean(9, false)
                binding.titleBar.rightSecondShow = binding.titleBar.rightSecondShow || typedArray.getBoolean(11, false)
            }
        }
        // Runs before the title bar has been measured, so the header height uses the dp_56
        // fallback here.
        updateLayout()
        updateTitleAlpha(0f, 0f)
        binding.appBarLayout.addOnOffsetChangedListener { barLayout, verticalOffset ->
            val range = barLayout.totalScrollRange
            // Collapse fraction over the full scroll range. Example: range 200, verticalOffset -72
            // gives 0.36; with collapsing off, or a range of 0, it stays 0.
            val progress = if (titleCollapsible && range > 0) (-verticalOffset.toFloat() / range).coerceIn(0f, 1f) else 0f
            val min = minOf(defaultHeight, range)
            // Alpha fraction over the smaller of defaultHeight and the range, so the crossfade
            // ends before the full collapse. Example: defaultHeight 144 px, range 200, offset -72
            // gives 72/144 = 0.5.
            updateTitleAlpha(progress, if (titleCollapsible && min > 0) (-verticalOffset.toFloat() / min).coerceIn(0f, 1f) else 0f)
        }
        // Re-runs layout once the title bar has a real height, replacing the dp_56 fallback with
        // the measured value.
        binding.titleBar.post { updateLayout() }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (initializing) {
            super.addView(child, index, params)
            return
        }
        // Only one content child is allowed; a second one fails here with IllegalStateException.
        check(contentView == null) { "UPageTitleLayout supports only one content child." }
        // Non-scrolling content is wrapped so the app bar can collapse with it
        val contentView =
            if (contentScrollEnabled && child !is NestedScrollingChild) NestedScrollView(context).apply {
                // Fill the viewport so short content still fills the space below the app bar;
                // padding is not clipped, so the reserved bottom padding scrolls with the content.
                isFillViewport = true
                clipToPadding = false
                addView(
                    child,
                    LayoutParams(
                        params?.width ?: LayoutParams.MATCH_PARENT,
                        params?.height ?: LayoutParams.MATCH_PARENT
                    )
                )
            } else child
        binding.coordinatorLayout.addView(
            contentView,
            CoordinatorLayout.LayoutParams(
                params?.width ?: LayoutParams.MATCH_PARENT,
                params?.height ?: LayoutParams.MATCH_PARENT,
            ).apply {
                // Ties the content's position to the app bar's offset inside the coordinator.
                setBehavior(AppBarLayout.ScrollingViewBehavior())
                when (params) {
                    is ViewGroup.MarginLayoutParams -> {
                        // Margins are copied only from MarginLayoutParams; any other params type
                        // passes on only width and height.
                        leftMargin = params.leftMargin
                        topMargin = params.topMargin
                        rightMargin = params.rightMargin
                        bottomMargin = params.bottomMargin
                        marginStart = params.getMarginStart()
                        marginEnd = params.getMarginEnd()
                    }
                }
            })
        // Padding is read from the view actually placed in the coordinator, which is the wrapper
        // when one was created.
        this.contentView = contentView
        contentPaddingBottom = contentView.paddingBottom
        contentView.post { updateContentPadding() }
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).apply {
            // True only when collapsing is on and the app bar had scrolled its full range at save
            // time.
            fullyExpanded = titleCollapsible && titleProgress >= 1f
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (parcelable !is SavedState) {
            super.onRestoreInstanceState(parcelable)
            return
        }
        super.onRestoreInstanceState(parcelable.superState)
        if (titleCollapsible && parcelable.fullyExpanded) {
            // Saved collapsed (progress 1): collapse again without animation.
            binding.appBarLayout.post { binding.appBarLayout.setExpanded(false, false) }
        }
    }

    private fun updateLayout() {
        with(binding) {
            // The large title is hidden only when collapsing is off and largeTitleShow is false.
            largeTitleView.isVisible = titleCollapsible || largeTitleShow
            collapsingToolbarLayout.updateLayoutParams<AppBarLayout.LayoutParams> {
                // Collapsing mode scrolls the toolbar until its minimum height and snaps to fully
                // open or closed; otherwise the app bar does not scroll.
                scrollFlags =
                    if (titleCollapsible) AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP else AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            }
        }
        updateHeaderHeight()
    }

    private fun updateHeaderHeight() {
        with(binding) {
            // A height of 0 means the title bar has not been laid out yet, so the dp_56 dimension
            // is used instead.
            val headerHeight = titleBar.height.takeIf { it > 0 } ?: DimensionUtils.getDimensionPixelSize(R.dimen.dp_56, this@UPageTitleLayout)
            // The minimum height keeps the title bar area on screen when the app bar is fully
            // collapsed.
            collapsingToolbarLayout.minimumHeight = headerHeight
            largeTitleView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = headerHeight + contentSpacing
                bottomMargin = contentSpacing
            }
            // Posted because the scroll range depends on the new margins, which only take effect
            // after the next layout.
            appBarLayout.post { updateContentPadding() }
        }
    }

    private fun updateContentPadding() {
        // Example: with the reserve on and collapsing on, a base padding of 16 and a scroll range
        // of 200 give a bottom padding of 216; otherwise the padding goes back to the base value.
        val reservedHeight = if (bottomReserveEnabled && titleCollapsible) binding.appBarLayout.totalScrollRange.coerceAtLeast(0) else 0
        val content = contentView ?: return
        content.updatePaddingRelative(
            bottom = contentPaddingBottom + reservedHeight,
        )
    }

    private fun updateTitleAlpha(progress: Float, offsetAlpha: Float) {
        with(binding) {
            when {
                // Collapsing off and no large title: only the compact title shows, and progress
                // counts as fully collapsed.
                !titleCollapsible && !largeTitleShow -> {
                    titleProgress = 1f
                    titleBar.titleShow = true
                    titleBar.setTitleAlpha(1f)
                    largeTitleView.alpha = 0f
                }

                // Large title shown without collapsing: the compact title is hidden and the large
                // one stays fully opaque.
                !titleCollapsible -> {
                    titleProgress = 0f
                    titleBar.titleShow = false
                    largeTitleView.alpha = 1f
                }

                else -> {
                    // Collapsing mode: the compact title's alpha is the accelerated fraction and
                    // the large title gets the rest. Example: a factor of 0.5 becomes 0.25 with
                    // the default interpolator, so the large title keeps 0.75.
                    titleProgress = progress.coerceIn(0f, 1f)
                    val factor = offsetAlpha.coerceIn(0f, 1f)
                    val alpha = interpolator.getInterpolation(factor)
                    titleBar.titleShow = true
                    titleBar.setTitleAlpha(alpha)
                    largeTitleView.alpha = 1f - alpha
                }
            }
        }
    }

    fun setBottomReserveEnabled(enabled: Boolean) {
        if (bottomReserveEnabled == enabled) return
        bottomReserveEnabled = enabled
        updateContentPadding()
    }

    /**
     * Enabling only affects children added later; disabling unwraps a child that was already
     * wrapped.
     */
    fun setContentScrollEnabled(enabled: Boolean) {
        if (contentScrollEnabled == enabled) return
        contentScrollEnabled = enabled
        if (!enabled) {
            // Nothing to undo unless the content is a NestedScrollView holding exactly one child
            // that is still inside the coordinator.
            val scrollView = contentView as? NestedScrollView ?: return
            if (scrollView.childCount != 1) return
            val child = scrollView.getChildAt(0)
            val layoutParams = scrollView.layoutParams
            val coordinatorLayout = binding.coordinatorLayout
            val index = coordinatorLayout.indexOfChild(scrollView)
            if (index < 0) return
            scrollView.removeView(child)
            coordinatorLayout.removeView(scrollView)
            // Reuses the scroll view's CoordinatorLayout params and index, so the child keeps the
            // scrolling behavior and its position.
            coordinatorLayout.addView(child, index, layoutParams)
            contentView = child
            contentPaddingBottom = child.paddingBottom
            // Runs once now and once after the next layout, when the scroll range is final.
            child.post { updateContentPadding() }
            updateContentPadding()
        }
    }

    fun getTitle(): CharSequence? = title

    fun setTitle(value: CharSequence?) {
        title = value
        binding.largeTitleView.text = value
        binding.titleBar.title = value
    }

    fun setLargeTitleShow(show: Boolean) {
        // Returns early only when the value is unchanged and collapsing is already off; every
        // other call turns collapsing off.
        if (largeTitleShow == show && !titleCollapsible) return
        largeTitleShow = show
        titleCollapsible = false
        updateLayout()
        // Expands at once without animation, so the listener reports offset 0 before the alpha is
        // reset.
        binding.appBarLayout.setExpanded(true, false)
        updateTitleAlpha(0f, 0f)
        updateContentPadding()
    }

    fun setTitleCollapsible(collapsible: Boolean) {
        if (titleCollapsible == collapsible) return
        titleCollapsible = collapsible
        updateLayout()
        // Starts fully expanded, matching the reset alpha below.
        binding.appBarLayout.setExpanded(true, false)
        updateTitleAlpha(0f, 0f)
        updateContentPadding()
    }

    fun setTitleBarColorInt(colorInt: Int) {
        binding.titleBar.setBackgroundColor(colorInt)
    }
    fun setTitleBarContentColorInt(colorInt: Int) {
        binding.titleBar.contentColorInt = colorInt
    }

    fun setLeftIcon(drawable: Drawable?) {
        binding.titleBar.setLeftIcon(drawable)
    }
    fun setLeftIconRes(@DrawableRes resId: Int) {
        // A resId of 0 gives a null drawable, which is passed on to the title bar.
        val drawable = takeIf { resId != 0 }?.let { AppCompatResources.getDrawable(context, resId) }
        setLeftIcon(drawable)
    }

    fun setRightFirstIcon(drawable: Drawable?) {
        binding.titleBar.setRightFirstIcon(drawable)
    }
    fun setRightFirstIconRes(@DrawableRes resId: Int) {
        val drawable = takeIf { resId != 0 }?.let { AppCompatResources.getDrawable(context, resId) }
        setRightFirstIcon(drawable)
    }

    fun setRightSecondIcon(drawable: Drawable?) {
        binding.titleBar.setRightSecondIcon(drawable)
    }
    fun setRightSecondIconRes(@DrawableRes resId: Int) {
        val drawable = takeIf { resId != 0 }?.let { AppCompatResources.getDrawable(context, resId) }
        setRightSecondIcon(drawable)
    }

    fun setOnBackClickListener(listener: OnClickListener?) {
        binding.titleBar.setOnBackClickListener(listener)
    }
    fun setOnRightFirstClickListener(listener: OnClickListener?) {
        binding.titleBar.setOnRightFirstClickListener(listener)
    }
    fun setOnRightSecondClickListener(listener: OnClickListener?) {
        binding.titleBar.setOnRightSecondClickListener(listener)
    }

    /**
     * Stores one flag after the superclass state, written as 1 or 0 and read back in the same
     * order.
     */
    class SavedState : BaseSavedState {
        var fullyExpanded = false

        constructor(source: Parcel) : super(source) {
            fullyExpanded = source.readInt() == 1
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (fullyExpanded) 1 else 0)
        }

        companion object {
            /**
             * Exposed as a static field, since Android looks up CREATOR when it rebuilds
             * SavedState from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Passed to FrameLayout as its default style attribute.
         */
        const val DEFAULT_STATE = 0
    }
}
