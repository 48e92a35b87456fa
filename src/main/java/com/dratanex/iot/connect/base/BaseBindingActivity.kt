/*
 * Base activity that builds its screen from a ViewBinding supplied by the subclass, running a
 * fixed sequence of hooks inside onCreate so subclasses fill in the creation, data and observation
 * steps.
 */
package com.dratanex.iot.connect.base

import android.os.Bundle
import com.dratanex.commonui.utils.applyInsetPadding
import androidx.viewbinding.ViewBinding

abstract class BaseBindingActivity<T : ViewBinding> : BaseActivity() {

    /**
     * Assigned in onCreate after onPreCreate, so reading it from onPreCreate throws.
     */
    lateinit var binding:T

    open fun onPreCreate() {

    }

    open fun onContentViewSet() {

    }

    /**
     * onPreCreate runs before binding exists. initData runs before initObserver. Insets are applied
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPreCreate()
        binding = createBinding()
        setContentView(binding.root)
        onContentViewSet()
        initData(savedInstanceState)
        initObserver()
        binding.root.applyInsetPadding(false, true)
    }
    abstract fun createBinding():T
    abstract fun initObserver()
    abstract fun initData(savedInstanceState: Bundle?)
}
