/*
 * Limits a bottom sheet's dragging to gestures that start on a handle view. Each ACTION_DOWN
 * decides whether the gesture counts, and both intercept and touch handling reach the base
 * behavior only while that flag holds. On the same down event it also finds a clickable view under
 * the finger and writes it, by reflection, into a WeakReference field of BottomSheetBehavior.
 */
package com.dratanex.iot.connect.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.lang.ref.WeakReference

/**
 * 拖拽指示条 BottomSheetBehavior
 */
class DragHandleBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    private val handleViewId: Int = View.NO_ID

    /**
     * Set on every ACTION_DOWN and kept for the rest of that gesture, so later move and up events
     * follow the first touch.
     */
    private var handleTouched: Boolean = false

    // 注入WeakReference<View>类型的字段值
    private val viewRefField by lazy {
        // Resolved once to the first declared WeakReference-typed field of BottomSheetBehavior,
        // made accessible; it stays null when no such field exists or reflection throws, and then
        // nothing is injected.
        try {
            val fields = BottomSheetBehavior::class.java.declaredFields
            for (field in fields) {
                if (field.type == WeakReference::class.java) {
                    field.isAccessible = true
                    return@lazy field
                }
            }
        } catch (e: Throwable) {
        }
        null
    }

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // With no handle id, every down counts as a handle touch; otherwise the raw screen
                // point must lie inside the handle view.
                handleTouched = handleViewId == View.NO_ID ||
                    isViewUnder(child.findViewById<View>(handleViewId), event.rawX.toInt(), event.rawY.toInt())

                viewRefField?.let { field ->
                    val target = findViewAt(child, event.rawX.toInt(), event.rawY.toInt())
                    if (target != null) {
                        try {
                            field.set(this, WeakReference(target))
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
        }
        return handleTouched && super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return handleTouched && super.onTouchEvent(parent, child, event)
    }

    /**
     * Searches depth-first in child order and checks a view before its children, so the outermost
     * clickable view containing the point wins. Children are still searched when their parent
     * misses the point, and invisible branches are skipped.
     */
    private fun findViewAt(root: View, x: Int, y: Int): View? {
        if (root.visibility != View.VISIBLE) return null

        val location = IntArray(2)
        root.getLocationOnScreen(location)
        val inBounds = x >= location[0] && x < location[0] + root.width &&
            y >= location[1] && y < location[1] + root.height

        if (inBounds) {
            if (ViewCompat.hasOnClickListeners(root)) {
                return root
            }
        }

        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                val found = findViewAt(child, x, y)
                if (found != null) return found
            }
        }
        return null
    }

    private fun isViewUnder(view: View?, rawX: Int, rawY: Int): Boolean {
        // 找不到拖拽条时不限制触摸区域
        if (view == null) return true
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Right and bottom edges count as inside here, while findViewAt leaves them out.
        return rawX >= location[0] && rawX <= location[0] + view.width &&
            rawY >= location[1] && rawY <= location[1] + view.height
    }
}
