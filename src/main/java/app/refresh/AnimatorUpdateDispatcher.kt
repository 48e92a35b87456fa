/*
 * Forwards each ValueAnimator frame to a receiver chosen by type: Int values go to a
 * SmartRefreshLayout, and Float values go to an AnimationValueSink.
 */
package app.refresh

import android.animation.ValueAnimator

import com.scwang.smart.refresh.layout.SmartRefreshLayout

import app.screens.AnimationValueSink

/**
 * [android.animation.ValueAnimator.AnimatorUpdateListener] 的统一调度器
 *
 * 通过 [type] 区分不同类型的回调，[target] 持有各自需要的回调对象。
 *
 * @param target 目标回调对象（取决于 type）
 * @param type 回调类型标识
 */
class AnimatorUpdateDispatcher(
    private val target: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            // 0：把动画值作为位移交给 SmartRefreshLayout
            0 -> {
                // For type 0, the target must be a SmartRefreshLayout and the animator must
                // produce Int values, or the casts throw.
                val refreshLayout = target as SmartRefreshLayout
                if (refreshLayout.O0 != null) {
                    refreshLayout.A0.b(
                        animation.animatedValue as Int, true
                    )
                }
            }
            else -> {
                // 其余类型：把 Float 动画值交给 AnimationValueSink.update()
                val sink = target as AnimationValueSink
                // Every type other than 0 lands here, so the target must be an AnimationValueSink
                // fed Float values.
                sink.update(animation.animatedValue as Float)
            }
        }
    }

}
