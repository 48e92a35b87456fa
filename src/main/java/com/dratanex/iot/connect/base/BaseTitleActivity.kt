package com.dratanex.iot.connect.base

import android.os.Bundle
import com.dratanex.uikit.widget.UPageTitleLayout
import app.ui.binding.PageTitleBinding
import androidx.viewbinding.ViewBinding

abstract class BaseTitleActivity<T : ViewBinding> : BaseCommonActivity<PageTitleBinding, T>()  {
    /**
     * Lazy so the cast runs only after onCreate has assigned binding.
     */
    private val pageTitleLayout by lazy {
        getBinding().root
    }

    /**
     * 返回页面基本布局的根布局
     */
    final override fun getTitleLayout(): UPageTitleLayout {
        return pageTitleLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content scrolling is enabled on every screen except ScanDeviceActivity.
        // (ScanDeviceActivity is not in the build yet: it is matched by name.)
        getTitleLayout().setContentScrollEnabled(this@BaseTitleActivity::class.java.name != "com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity")
        getBinding().container.addView(getSubBinding().root)
        getTitleLayout().setTitleCollapsible(true)
    }

    /**
     * Final so binding is always a PageTitleBinding. Subclass layouts come from getSubBinding and
     * go into the container.
     */
    final override fun createBinding(): PageTitleBinding {
        return PageTitleBinding.inflate(layoutInflater)
    }


}
