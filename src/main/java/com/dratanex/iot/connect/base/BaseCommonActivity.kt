/*
 * Base activity that inflates a fixed outer layout, puts the subclass's main binding into its
 * container, and uses inset listeners to keep the top and bottom areas clear of the status and
 * navigation bars. onCreate fixes the order: initViews, background, createBinding,
 * createSubBinding, insets, back handling, then initContent and initData. getBinding and
 * getSubBinding throw until their lateinit fields are assigned, so initViews must not use them.
 */
package com.dratanex.iot.connect.base

import android.os.Bundle
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UPageTitleLayout
import app.ui.binding.CommonActivityBinding
import androidx.viewbinding.ViewBinding

abstract class BaseCommonActivity<ChildBinding : ViewBinding, SubChildBinding : ViewBinding> :
    BaseActivity() {
    /**
     * Lazy, so the first getRootBinding call inflates the layout and every later call returns the
     * same instance.
     */
    private val rootBindingLazy = lazy {
        CommonActivityBinding.inflate(layoutInflater)
    }

    open fun getBackgroundRes() = R.drawable.color_main_page_bg_connect

    private lateinit var binding: ChildBinding
    private lateinit var subChildBinding: SubChildBinding
    fun getBinding() = binding
    fun getRootBinding() = rootBindingLazy.value
    fun getSubBinding() = subChildBinding
    final override fun setTitle(titleId: Int) {
        // This goes through the CharSequence overload so the title layout shows the text as well.
        title = getString(titleId)
    }

    final override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        getTitleLayout().setTitle(title)
    }

    var applyTopInset = true
    var applyBottomInset = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getRootBinding().root)
        initViews()
        getRootBinding().root.setBackgroundResource(getBackgroundRes())
        binding = createBinding()
        getRootBinding().container.addView(binding.root)
        subChildBinding = createSubBinding()
        ViewCompat.setOnApplyWindowInsetsListener(getRootBinding().scrollTop) { view, insets ->
            if (applyTopInset) {
                val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                view.updateLayoutParams<MarginLayoutParams> {
                    topMargin = inset.top
                }
            }
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(getRootBinding().scrollBottom) { view, insets ->
            if (applyBottomInset) {
                val paddingZero = resources.getDimensionPixelOffset(R.dimen.dp_0)
                val inset = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                view.updateLayoutParams<MarginLayoutParams> {
                    // Example: a 48 px navigation bar gives a 48 px bottom margin, and a bar of 0
                    // falls back to the dp_0 dimension.
                    bottomMargin = if (inset.bottom > paddingZero) inset.bottom else paddingZero
                }

            }
            insets
        }
        // Both flags are set to true just before insets are requested, so the first pass applies
        // both margins whatever initViews set. Later changes only affect later inset dispatches.
        applyTopInset = true
        getRootBinding().scrollTop.requestApplyInsets()
        applyBottomInset = true
        getRootBinding().scrollBottom.requestApplyInsets()
        getTitleLayout().setOnBackClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        initContent(savedInstanceState)
        initData()
    }

    abstract fun getTitleLayout(): UPageTitleLayout

    open fun initViews() {}

    abstract fun createBinding(): ChildBinding


    abstract fun createSubBinding(): SubChildBinding

    abstract fun initContent(savedInstanceState: Bundle?)

    abstract fun initData()
}
