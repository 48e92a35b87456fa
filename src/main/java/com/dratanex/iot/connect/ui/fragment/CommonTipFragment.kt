package com.dratanex.iot.connect.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.ui.binding.CommonTipBinding
import coil3.load
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.iot.connect.aop.OnClickJoin
import kotlin.Function0

/**
 * Starts from a default UIState whose button texts are empty, so both buttons stay hidden until a
 * state with button text is collected.
 */
class CommonTipFragment : StateBindingFragment<CommonTipBinding, CommonTipFragment.UIState>(UIState()) {

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CommonTipBinding {
       // Passing false leaves attaching the root view to the fragment machinery instead of adding
       // it to the container here.
       return CommonTipBinding.inflate(inflater,container,false)
    }

    override fun initData() {
        // Each emitted state rebinds every view and registers both listeners again, so taps always
        // use the callbacks of the most recent state.
        collectInLifecycle(uiState) {
            binding.apply {
                val btnSecondary = btnSecondary
                val btnPrimary = btnPrimary

                ivProductImage.load(it.ivTipData)
                tvTitle.text = it.title
                tvDesc.text = it.desc
                tvTip.text = it.tip
                // Visibility depends only on the text; for example, a btnPrimaryText of "" hides
                // the button even when onClickPrimary is set.
                btnPrimary.isVisible = it.btnPrimaryText.isNotEmpty()
                btnSecondary.isVisible = it.btnSecondaryText.isNotEmpty()
                btnPrimary.text = it.btnPrimaryText
                btnSecondary.text = it.btnSecondaryText

                // 设置点击事件
                btnPrimary.setOnClickListener(OnClickJoin { v -> UiStateTapAopInvoker().invoke(null, arrayOf(it, v)) })
                // Both invokers get a null receiver and arrayOf(state, view), matching the (state,
                // view) parameters of the static handlers below.
                btnSecondary.setOnClickListener(OnClickJoin { v -> UiStateClickAopInvoker().invoke(null, arrayOf(it, v)) })
            }
        }
    }

    companion object {
        /** The primary button's tap (through UiStateTapAopInvoker): the state's primary callback. */
        @JvmStatic
        fun onPrimaryClick(state: UIState, view: View) {
            // A null callback makes the tap do nothing.
            state.onClickPrimary?.invoke()
        }

        /** The secondary button's tap (through UiStateClickAopInvoker): the state's secondary callback. */
        @JvmStatic
        fun onSecondaryClick(state: UIState, view: View) {
            state.onClickSecondary?.invoke()
        }
    }

    /**
     * The callbacks are constructor properties, so two states with equal texts but different
     * lambda instances are not equal.
     */
    data class UIState(
        val ivTipData: Any? = null,
        val title: String = "", // 标题
        val desc: String = "", // 描述
        val tip: String = "", // 主要提示
        val btnPrimaryText: String = "", // 主按钮文本
        val btnSecondaryText: String = "", // 次按钮文本
        val onClickPrimary: Function0<Unit>? = null, // 主按钮点击回调
        val onClickSecondary: Function0<Unit>? = null, // 次按钮点击回调
    ): BaseBean
}
