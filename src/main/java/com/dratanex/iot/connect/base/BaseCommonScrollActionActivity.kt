/*
 * Gives the common activity a layout with a title layout, a content FrameLayout and a bottom
 * button, and nests the subclass's own binding inside that FrameLayout. createBinding binds the
 * layout by hand and throws if any of the three views is missing. onCreate makes the title
 * collapsible except in UserWebViewActivity. setBotBtn reveals and configures the bottom button.
 */
package com.dratanex.iot.connect.base

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dratanex.iot.connect.R
import androidx.viewbinding.ViewBindings
import com.dratanex.uikit.widget.UButton
import com.dratanex.uikit.widget.UPageTitleLayout
import app.ui.binding.ScrollActionBinding
import androidx.viewbinding.ViewBinding

abstract class BaseCommonScrollActionActivity<T : ViewBinding> :
    BaseCommonActivity<ScrollActionBinding, T>() {
    final override fun createBinding(): ScrollActionBinding {
        val view =
            layoutInflater.inflate(R.layout.layout_common_action_scroll_container, null, false)
        // id tracks the lookup in progress, so the exception names the first missing view. For
        // example, a layout with btn_bottom but no container reports container.
        var id = R.id.btn_bottom
        val btnBottom = ViewBindings.findChildViewById<UButton>(view, R.id.btn_bottom)
        if (btnBottom != null) {
            id = R.id.container
            val container = ViewBindings.findChildViewById<FrameLayout>(view, R.id.container)
            if (container != null) {
                id = R.id.ptl_root
                val ptlRoot = ViewBindings.findChildViewById<UPageTitleLayout>(view, R.id.ptl_root)
                if (ptlRoot != null) {
                    return ScrollActionBinding(
                        view as ConstraintLayout,
                        btnBottom,
                        container,
                        ptlRoot
                    )
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private val titleLayoutLazy = lazy {
        // Lazy, so ptlRoot is read only after the base onCreate has run createBinding.
        getBinding().ptlRoot
    }
    final override fun getTitleLayout(): UPageTitleLayout = titleLayoutLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the sub binding's root is added only after
        // initContent and initData have already run.
        getBinding().container.addView(getSubBinding().root)
        if (this !is com.dratanex.iot.connect.ui.user.UserWebViewActivity) {
            getTitleLayout().setTitleCollapsible(true)
        }
    }

    fun setBotBtn(
        res: Int,
        click: () -> Unit,
        text: String,
    ) {
        getBinding().btnBottom.run {
            isVisible = true
            applyStyleRes(res, Color.TRANSPARENT)
            this.text = text
            setOnClickListener {
                click.invoke()
            }
        }
    }
}
