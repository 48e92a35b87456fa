/*
 * Shifts a content view upward while the soft keyboard animates, so that an anchor view's bottom
 * edge plus a gap stays above the keyboard's top edge. onPrepare must run first: it saves the
 * starting translation and the anchor's bottom with that translation removed. On each frame,
 * onProgress measures how far that bottom overlaps the keyboard and moves translationY from the
 * saved value toward minus that overlap. DISPATCH_MODE_STOP keeps child views from receiving this
 * animation.
 */
package app.ime

import android.view.View

import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

import logging.AppLogger

/**
 * IME键盘动画回调，处理键盘动画过程中视图偏移的更新。
 *
 * 在键盘动画的每个进度节点回调 [onProgress]，
 * 计算当前键盘高度并设置 [contentView] 的 translationY。
 */
class ImeAvoidCallback(
    private val contentView: View,
    private val anchorView: View,
    private val extraGap: Int,
) : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {

    /** 动画开始前记录 contentView 的 translationY，用于插值计算 */
    private var startTranslationY = 0f

    /** 目标视图的原始底部位置（扣除动画开始前 contentView 的 translationY） */
    private var anchorOriginalBottom = 0

    /**
     * 动画开始时记录当前位移和焦点视图原始底部位置。
     */
    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        super.onPrepare(animation)
        startTranslationY = contentView.translationY
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Removing the current shift gives the unshifted position: a height of 100 at screen y
        // 1500 with a translation of -200 gives 1600 - (-200) = 1800.
        anchorOriginalBottom = ((anchorView.height + location[1]).toFloat() - startTranslationY).toInt()
        // 打印标记
        AppLogger.log("ImeAvoid", "onPrepare: anchorOriginalBottom=$anchorOriginalBottom, animStartTranslationY=$startTranslationY")
    }

    /**
     * 动画结束，打印最终位移。
     */
    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        super.onEnd(animation)
        AppLogger.log("ImeAvoid", "onEnd: translationY=${contentView.translationY}")
    }

    /**
     * 动画过程中每一帧都会回调此方法。
     * - fraction: 0.0 → 1.0
     * - imeInsets.bottom: 当前键盘高度
     */
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        val rootView = contentView.rootView

        // 找到 IME 动画，没有则不处理
        val imeAnim = runningAnimations.firstOrNull {
            (it.typeMask and WindowInsetsCompat.Type.ime()) != 0
        } ?: return insets

        // 键盘高度
        val rawHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        // The navigation bar height is subtracted so that targetHeight counts only the part of the
        // keyboard above that bar.
        val rawNav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        // 键盘高出导航栏的部分
        val targetHeight = (rawHeight - rawNav).coerceAtLeast(0)

        // anchor 原始底部（含间距）超出键盘上沿的部分
        var overlap = (anchorOriginalBottom + extraGap - (rootView.height - rawNav - targetHeight))
            .coerceAtLeast(0)

        // 目标 translationY
        val targetTy = -overlap.toFloat()

        // 从起始位移向目标位移插值
        val fraction = imeAnim.fraction
        // The target is recomputed on every frame. With start -200, target -320 and fraction 0.5
        // the result is -260. When the keyboard hides, the overlap shrinks to 0 and the view
        // returns toward 0.
        val finalY = (targetTy - startTranslationY) * fraction + startTranslationY
        contentView.translationY = finalY

        // 日志
        val actualTy = contentView.translationY
        AppLogger.log(
            "ImeAvoid",
            "onProgress: fraction=$fraction, imeHeight=$rawHeight, keyboardOffset=$targetHeight, " +
            "overlap=$overlap, targetTY=$targetTy, actualTY=$actualTy"
        )

        // The insets are handed back unchanged.
        return insets
    }
}
