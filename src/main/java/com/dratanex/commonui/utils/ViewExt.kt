/*
 * Small view helpers: inset padding through a listener, resetting a tagged refresh animation, and
 * wiring a clear button to an EditText.
 */
package com.dratanex.commonui.utils

import android.animation.ObjectAnimator
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import com.dratanex.iot.connect.R

/**
 * 自动处理状态栏 + 导航栏适配
 *
 * @param applyTopPadding 实际打在顶部的是padding
 * @param applyBottomPadding 实际打在底部的是padding
 */
fun View.applyInsetPadding(
    applyTopPadding: Boolean = false,
    applyBottomPadding: Boolean = false
) {

    // Replaces any insets listener already set on this view.
    ViewCompat.setOnApplyWindowInsetsListener(
        this, InsetsPaddingListener(applyTopPadding, applyBottomPadding)
    )
}
/**
 * 重置刷新动画状态
 */
fun resetRefreshAnimation(view: View) {
    // as? yields null when no animator was stored, so the rotation is still reset. Clearing the
    // tag drops the reference to the cancelled animator.
    val animator = view.getTag(R.id.tag_refresh_anim) as? ObjectAnimator
    animator?.cancel()
    view.rotation = 0f
    view.setTag(R.id.tag_refresh_anim, null)
}

/**
 * 点击清除按钮时清空输入框
 */
fun EditText.configETClear(clearView: View) {
    // A null text shows as an empty field.
    clearView.setOnClickListener { setText(null) }
}
