package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import binding.RootBinding
import com.dratanex.common.ext.collectState
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.ViewLookup
import app.ui.binding.BottomTitleCloseBinding
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 带标题和关闭按钮的底部弹窗基类
 */
abstract class BaseBottomTitleCloseDialog<VB : RootBinding> : BaseBindingBottomDialog() {

    /**
     * Null hides the title. Any non-null string, even an empty one, shows it.
     */
    val titleFlow = MutableStateFlow<String?>(null)

    /**
     * Assigned in onCreateView. Reading contentBinding earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _binding: VB
    val contentBinding: VB get() = _binding

    /**
     * Final so subclasses supply content only through createBinding inside the title/close frame.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // 将原始绑定转换为 BottomTitleCloseBinding
        val originalBinding = super.binding

        // 创建内容绑定并添加到容器中
        val dialogBinding = originalBinding.let { it as BottomTitleCloseBinding }
        // The container is passed for layout params. createBinding must return an unattached root,
        // or addView throws IllegalStateException.
        _binding = createBinding(inflater, dialogBinding.container)
        dialogBinding.container.addView(contentBinding.root)

        return view
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置关闭按钮点击事件
        val dialogBinding = super.binding as BottomTitleCloseBinding
        dialogBinding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Final, so the BottomTitleCloseBinding casts in onCreateView, onViewCreated and initObserver
     * always hold.
     */
    final override fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): BottomTitleCloseBinding {
        val view = inflater.inflate(R.layout.layout_bottom_dialog_title_close, parent, false)
        var missingId = R.id.container
        val container = ViewLookup.findChildViewById(R.id.container, view) as FrameLayout?
        if (container != null) {
            missingId = R.id.ivClose
            val ivClose = ViewLookup.findChildViewById(R.id.ivClose, view) as AppCompatImageView?
            if (ivClose != null) {
                missingId = R.id.tvTitle
                val tvTitle = ViewLookup.findChildViewById(R.id.tvTitle, view) as AppCompatTextView?
                if (tvTitle != null) {
                    // The layout root must be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    return BottomTitleCloseBinding(view as ConstraintLayout, container, ivClose, tvTitle)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initObserver() {
        // The title text and visibility follow every titleFlow emission, including the initial
        // null.
        collectState(titleFlow) {
            val dialogBinding = super.binding as BottomTitleCloseBinding
            if (it != null) {
                dialogBinding.tvTitle.text = it
                dialogBinding.tvTitle.visibility = View.VISIBLE
            } else {
                dialogBinding.tvTitle.visibility = View.GONE
            }
        }
    }

    /**
     * 创建对应的ViewBinding
     */
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup): VB
}
