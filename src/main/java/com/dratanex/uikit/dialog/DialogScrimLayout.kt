/*
 * Hosts one dialog content view pinned to the bottom and paints a tinted backdrop whose alpha
 * follows setScrimAmount. While isTouchEnabled is true it decides on each DOWN whether a gesture
 * belongs to the content or to the backdrop. pendingOutsideTouch carries that decision through the
 * rest of the gesture, and onOutsideTouch receives the outside-click result.
 */
package com.dratanex.uikit.dialog

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.dratanex.iot.connect.R

/**
 * 外部触摸语义：
 * - touch DOWN：若命中 dialogContent → 标记 pendingOutsideTouch=false，正常让子 view 接收事件（不消费）。
 *   若未命中内容 → 标记 pendingOutsideTouch=true，整条手势序列（MOVE/UP）由本 layout 消费，
 *   不下发给底层 host。
 * - touch UP 且 pendingOutsideTouch=true → 若 UP 点位仍在内容区外，触发 onOutsideTouch 回调；
 *   若 UP 点位移入内容区，则不触发外部点击（拖入 = 取消手势）。
 * - touch MOVE / CANCEL 且 pendingOutsideTouch=true → 消费，不下发；CANCEL 同时清除标记。
 */
class DialogScrimLayout(context: Context) : FrameLayout(context) {

    private var dialogContent: View? = null
    /**
     * Reused for every hit test, so touch dispatch allocates no new Rect.
     */
    private val hitRect = Rect()

    /**
     * 外部触摸监听器，在 DOWN 命中外部 + UP 仍在外部时相当于一次“真正的外部点击”。
     */
    var onOutsideTouch: (() -> Unit)? = null

    /**
     * 标记当前手势序列是否为“外部触摸状态”：
     * - DOWN 命中外部时设为 true（同时消费事件，但不触发回调）。
     * - UP 时若仍未回到内容区，才触发 [onOutsideTouch]。
     * - UP/CANCEL 时清除，DOWN 命中内容时为 false。
     */
    var pendingOutsideTouch = false

    /**
     * 默认禁用触摸拦截，不影响 Activity 正常交互。
     */
    var isTouchEnabled = false

    init {
        // This layer does not expose accessibility nodes.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets -> insets }
    }

    fun setDialogContent(content: View) {
        // Only one content child is kept; calling again replaces the previous view.
        removeAllViews()
        dialogContent = content
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Asks for insets to be dispatched again so the newly added child receives them.
        ViewCompat.requestApplyInsets(this)
    }

    fun setScrimAmount(amount: Float) {
        // Amount is clamped to 0..1 and scaled to an alpha byte: 0.5 gives 127 (127.5 truncated)
        // and 2.0 gives 255.
        val alpha = (amount.coerceIn(0f, 1f) * 255).toInt()
        setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.color_mask_default), alpha))
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // With touch handling off, the layout dispatches like a plain FrameLayout and leaves
        // pendingOutsideTouch as it was.
        if (!isTouchEnabled) return super.dispatchTouchEvent(event)

        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                // A missing content view, or one that is not VISIBLE, counts as outside; the hit
                // rect is in this layout's coordinates, the same as event.x and event.y.
                val insideContent = dialogContent?.let { content ->
                    if (content.visibility != View.VISIBLE) false
                    else { content.getHitRect(hitRect); hitRect.contains(x.toInt(), y.toInt()) }
                } == true
                pendingOutsideTouch = !insideContent
                if (insideContent) {
                    // 内部触摸：正常下发给子 view
                    super.dispatchTouchEvent(event)
                } else {
                    // Returning true on DOWN keeps the rest of the gesture coming to this layout,
                    // while children never see it.
                    true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (pendingOutsideTouch) true else super.dispatchTouchEvent(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                if (pendingOutsideTouch) {
                    pendingOutsideTouch = false
                    true
                } else {
                    super.dispatchTouchEvent(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (pendingOutsideTouch) {
                    val x = event.x
                    val y = event.y
                    // A null or non-visible content view counts as outside here, the same as on
                    // DOWN.
                    val stillOutside = dialogContent?.let { content ->
                        if (content.visibility != View.VISIBLE) true
                        else { content.getHitRect(hitRect); !hitRect.contains(x.toInt(), y.toInt()) }
                    } ?: true
                    val wasPending = pendingOutsideTouch
                    pendingOutsideTouch = false
                    if (wasPending && stillOutside) {
                        onOutsideTouch?.invoke()
                    }
                    // UP is consumed whether or not the callback fired.
                    true
                } else {
                    super.dispatchTouchEvent(event)
                }
            }
            else -> super.dispatchTouchEvent(event)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks again for insets on attach, so the content gets them after the view is placed in a
        // window.
        ViewCompat.requestApplyInsets(this)
    }
}
