/*
 * Bottom-sheet dialog base that inflates its content through a subclass-supplied ViewBinding and
 * holds that binding only between onCreateView and onDestroyView. onCreateDialog attaches a show
 * listener that styles and expands the sheet, and makes the window resize for the soft keyboard.
 * onViewCreated then sets the dim level and calls onInitView followed by onSetupFinished, so both
 * hooks can already use the binding. Subclasses implement createBinding and may override the two
 * hooks.
 */
package com.dratanex.iot.connect.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBindingBottomDialog<VB : ViewBinding> : BottomSheetDialogFragment() {

    /**
     * Non-null only while the view exists; after onDestroyView it is null again.
     */
    var _binding: VB? = null

    open var dimBackground: Boolean = true

    // region 生命周期核心方法
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener(BottomSheetShowListener(this@BaseBindingBottomDialog))
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createBinding(inflater, container).also {
            _binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dims by 0.4 when dimBackground is true and not at all otherwise; the value is read only
        // here, so an override must hold its value by the time the view is created.
        dialog?.window?.setDimAmount(if (dimBackground) 0.4f else 0f)
        onInitView()
        onSetupFinished()
    }
    // endregion

    // region 抽象工厂方法
    /**
     * 创建Binding的抽象方法
     * @param inflater 布局填充器
     * @param container 父容器
     */
    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): VB
    // endregion

    // region 可选扩展方法
    /**
     * 初始化视图（在Binding初始化完成后调用）
     */
    open fun onInitView() {}

    /**
     * 初始化完成后的操作
     */
    open fun onSetupFinished() {}
    // endregion

    // region 工具方法
    fun dpToPx(dp: Int): Int {
        // Scales by display density and truncates toward zero: 10 dp at density 2.75 gives 27.5,
        // returned as 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * On the JVM both this extension and dpToPx(Int) would compile to dpToPx(int), so the
     * extension gets a different JVM name.
     */
    @JvmName("intDpToPx")
    fun Int.dpToPx(): Int = dpToPx(this)
    // endregion
}
