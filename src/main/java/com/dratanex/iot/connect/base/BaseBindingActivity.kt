package com.dratanex.iot.connect.base

import android.os.Bundle
import com.dratanex.commonui.utils.applyInsetPadding
import androidx.viewbinding.ViewBinding

abstract class BaseBindingActivity<T : ViewBinding> : BaseActivity() {

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding:T

    open fun onPreCreate() {

    }

    open fun onContentViewSet() {

    }

    /**
     * onPreCreate runs before binding exists. initData runs before initViews. Insets are applied
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPreCreate()
        binding = createBinding()
        setContentView(binding.root)
        onContentViewSet()
        initData(savedInstanceState)
        initViews()
        binding.root.applyInsetPadding(false, true, 5)
    }
    abstract fun createBinding():T
    abstract fun initViews()
    abstract fun initData(savedInstanceState: Bundle?)
}
