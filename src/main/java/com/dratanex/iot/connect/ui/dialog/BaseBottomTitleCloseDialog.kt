/*
 * Wraps a subclass's content binding in a shared bottom dialog frame that has a title and a close
 * icon. createBinding inflates the frame, onCreateView adds the root from createContentBinding
 * into the frame's container, and onViewCreated wires the close icon and then runs initObserver.
 * titleFlow drives the title: a non-null value shows it, and null hides it. contentBinding and
 * binding both read contentBindingValue, which is set only in onCreateView, so reading either one
 * earlier throws.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.iot.connect.R
import app.ui.binding.BottomTitleCloseBinding
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 带标题和关闭按钮的底部弹窗基类
 */
abstract class BaseBottomTitleCloseDialog<VB : ViewBinding> : BaseBindingBottomDialog<BottomTitleCloseBinding>() {

    /**
     * Can be set before the view exists, because the StateFlow keeps its latest value for
     * initObserver to collect.
     */
    val titleFlow = MutableStateFlow<String?>(null)

    lateinit var contentBindingValue: VB
    val contentBinding: VB get() = contentBindingValue
    /**
     * Despite its name, this is the subclass's content binding; the title/close frame is reached
     * through _binding.
     */
    val binding: VB get() = contentBindingValue

    /**
     * Final so subclasses supply content only through createContentBinding inside the title/close frame.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // After this call _binding must hold the frame binding, since the !! below throws
        // otherwise.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // 创建内容绑定并添加到容器中
        val dialogBinding = _binding!!
        // The container is passed for layout params. createContentBinding must return an unattached root,
        // or addView throws IllegalStateException.
        contentBindingValue = createContentBinding(inflater, dialogBinding.container)
        dialogBinding.container.addView(contentBinding.root)

        return view
    }

    /**
     * Final, so subclasses add their setup by overriding initObserver, which runs after the close
     * icon is wired.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置关闭按钮点击事件
        val dialogBinding = _binding!!
        // The close icon only dismisses; unlike AppUpgradeDialog, it sends no result.
        dialogBinding.ivClose.setOnClickListener {
            dismiss()
        }
        // An override of initObserver must call super, or the title will never follow titleFlow.
        initObserver()
    }

    /**
     * Final, so onCreateView, onViewCreated and initObserver always get a BottomTitleCloseBinding.
     */
    final override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): BottomTitleCloseBinding {
        // The frame is inflated with attachToRoot false, and its root must be a ConstraintLayout
        // for the cast below.
        val view = inflater.inflate(R.layout.layout_bottom_dialog_title_close, parent, false)
        // missingId follows each lookup, so the exception names the first view that was not found.
        var missingId = R.id.container
        val container = ViewBindings.findChildViewById<FrameLayout>(view, R.id.container)
        if (container != null) {
            missingId = R.id.ivClose
            val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivClose)
            if (ivClose != null) {
                missingId = R.id.tvTitle
                val tvTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvTitle)
                if (tvTitle != null) {
                    return BottomTitleCloseBinding(view as ConstraintLayout, container, ivClose, tvTitle)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    open fun initObserver() {
        collectStateInLifecycle(titleFlow) {
            val dialogBinding = _binding!!
            // GONE removes the title's space entirely, so a null title leaves no empty row above
            // the content.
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
    abstract fun createContentBinding(inflater: LayoutInflater, container: ViewGroup?): VB
}
