package com.dratanex.iot.connect.base

import android.os.Bundle
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.uikit.widget.UPageTitleLayout
import app.ui.binding.PageTitleBinding
import androidx.viewbinding.ViewBinding

abstract class BaseTitleActivity<T : ViewBinding> : BaseCommonActivity()  {
    /**
     * Lazy so the cast runs only after onCreate has assigned binding.
     */
    private val titleLayout by lazy {
        (binding as PageTitleBinding).root
    }

    /**
     * 返回页面基本布局的根布局
     */
    final override fun getTitleLayout(): UPageTitleLayout {
        return titleLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content scrolling is enabled on every screen except ScanDeviceActivity.
        getTitleLayout().contentScrollEnabled = this@BaseTitleActivity !is ScanDeviceActivity
        (binding as PageTitleBinding).container.addView(getSubBinding().root)
        getTitleLayout().titleCollapsible = true
    }

    /**
     * Final so binding is always a PageTitleBinding. Subclass layouts come from getSubBinding and
     * go into the container.
     */
    final override fun createBinding(): ViewBinding {
        return PageTitleBinding.inflate(layoutInflater)
    }


}
