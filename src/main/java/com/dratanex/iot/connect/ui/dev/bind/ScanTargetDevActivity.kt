/*
 * Hosts a two-step pairing flow in one container. It shows either a pairing guide fragment or a
 * scan fragment, chosen from intent extras, and swaps from the guide to the scan fragment when
 * onStartConnectClicked is called. The current fragment tag is kept in the view model, so a
 * recreated activity finds the existing fragment by that tag instead of adding another. Every
 * shown fragment gets a reference back to this activity through bindFragmentHost, which runs after
 * each add, replace or restore. onStop tells the view model whether the stop is part of a
 * configuration change.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonActivity
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.uikit.widget.UPageTitleLayout
import app.ui.binding.PageTitleBinding
import databinding.ActivityScanTargetDevContainerBinding
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class ScanTargetDevActivity : BaseCommonActivity<PageTitleBinding, ActivityScanTargetDevContainerBinding>() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Resolved once, on first access, by casting the result of ScanTargetStateGetter's invoke, so
     * any result that is not a UPageTitleLayout throws ClassCastException.
     */
    private val pageTitleLayout: UPageTitleLayout by lazy {
        ScanTargetStateGetter(this).invoke() as UPageTitleLayout
    }

    private val viewModel: ScanTargetDevViewModel by viewModel()

    /**
     * Copied into each newly created fragment's arguments, and overwritten by
     * onStartConnectClicked before the scan fragment is built.
     */
    private var localDeviceName: String? = null

    /**
     * Only read on a fresh start; after recreation, initContent uses the tag held by the view
     * model instead.
     */
    private var initialFragmentTag = "pairing_guide"

    override fun createBinding(): PageTitleBinding {
        return PageTitleBinding.inflate(layoutInflater)
    }

    override fun createSubBinding(): ActivityScanTargetDevContainerBinding {
        return ActivityScanTargetDevContainerBinding.inflate(layoutInflater)
    }

    override fun getTitleLayout(): UPageTitleLayout {
        return pageTitleLayout
    }

    override fun initViews() {
        localDeviceName = intent.getStringExtra("localDeviceName")
        val skipGuide = intent.getBooleanExtra("skipGuide", false)
        // An explicit initialFragment extra wins; without it skipGuide decides, e.g. no extra and
        // skipGuide=true gives "scan_target_dev". initContent and initTopBar read the value set
        // here.
        initialFragmentTag = intent.getStringExtra("initialFragment") ?: if (skipGuide) {
            "scan_target_dev"
        } else {
            "pairing_guide"
        }

        AppLogger.info(
            "ScanTargetDevActivity",
            "onCreate: " +
                "localDeviceName=$localDeviceName, " +
                "skipGuide=$skipGuide, " +
                "initialFragmentTag=$initialFragmentTag"
        )
    }

    override fun initData() {
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // The sub-binding's root is placed inside the outer page binding's container, which holds
        // R.id.fragment_container.
        getBinding().container.addView(getSubBinding().root)
        initTopBar()

        // The fragment is added only on a fresh start, and the tag is stored even if it turns out
        // to be unknown. On recreation the fragment manager has already restored its fragments, so
        // adding again would stack a duplicate.
        if (savedInstanceState == null) {
            viewModel.currentFragmentTag = initialFragmentTag
            loadInitialFragment(initialFragmentTag)
            return
        }

        // After recreation only the host reference is bound again; if no fragment carries the
        // stored tag, nothing happens.
        supportFragmentManager.findFragmentByTag(viewModel.currentFragmentTag)?.let(::bindFragmentHost)
    }

    private fun initTopBar() {
        AppLogger.info("ScanTargetDevActivity", "initTopBar: 初始化顶部导航栏")
        getTitleLayout().setTitleBarColorInt(getColor(R.color.color_trans))
        getTitleLayout().setTitleBarContentColorInt(getColor(R.color.color_font_primary))
        getTitleLayout().setContentScrollEnabled(true)
        getTitleLayout().setTitleCollapsible(true)
        // All pages currently share the same title.
        setTitle(
            when (initialFragmentTag) {
                "scan_target_dev" -> R.string.str100000000000080
                "pairing_guide" -> R.string.str100000000000080
                else -> R.string.str100000000000080
            }
        )
    }

    private fun loadInitialFragment(tag: String) {
        AppLogger.info("ScanTargetDevActivity", "loadInitialFragment: $tag")
        // For an unknown tag createFragmentByTag logs and returns null, so nothing is added and
        // the title stays as initTopBar set it.
        val fragment = createFragmentByTag(tag) ?: return
        supportFragmentManager.commit {
            add(R.id.fragment_container, fragment, tag)
        }
        viewModel.currentFragmentTag = tag
        setTitle(
            when (tag) {
                "scan_target_dev" -> R.string.str100000000000080
                "pairing_guide" -> R.string.str100000000000080
                else -> R.string.str100000000000080
            }
        )
        bindFragmentHost(fragment)
    }

    private fun bindFragmentHost(fragment: Fragment) {
        // Only these two fragment types receive the activity reference; any other fragment is left
        // unbound.
        when (fragment) {
            is TargetDevPairingGuideFragment -> fragment.scanActivity = this
            is ScanTargetDevFragment -> fragment.scanActivity = this
        }
    }

    private fun createFragmentByTag(tag: String): Fragment? {
        return when (tag) {
            "pairing_guide" -> TargetDevPairingGuideFragment().apply {
                arguments = Bundle().apply {
                    putString("localDeviceName", localDeviceName)
                    putBoolean("showSteps", true)
                }
            }
            "scan_target_dev" -> ScanTargetDevFragment().apply {
                arguments = Bundle().apply {
                    putString("localDeviceName", localDeviceName)
                }
            }
            else -> {
                AppLogger.error("ScanTargetDevActivity", "createFragmentByTag: 未知的 Fragment 标签: $tag", null)
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to views inflated
        // during creation.
        setTheme(R.style.Theme_MyApplication)
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        AppLogger.info(
            "ScanTargetDevActivity",
            "onStop: isChangingConfigurations=$isChangingConfigurations, currentFragmentTag=${viewModel.currentFragmentTag}"
        )
        viewModel.onHostStop(isChangingConfigurations)
    }

    fun onStartConnectClicked(localDeviceName: String?) {
        AppLogger.info("ScanTargetDevActivity", "onStartConnectClicked: localDeviceName=$localDeviceName")
        // Stored first so that a scan fragment created by the switch carries this name. A scan
        // fragment the manager still holds is reused with its old arguments.
        this.localDeviceName = localDeviceName
        // Not added to the back stack, so back from the scan page does not return to the guide.
        switchToFragment(
            tag = "scan_target_dev",
            addToBackStack = false,
            animIn = R.anim.slide_in_right,
            animOut = R.anim.slide_out_left,
            popAnimIn = R.anim.slide_in_left,
            popAnimOut = R.anim.slide_out_right,
        )
    }

    fun onRequestFinishActivity() {
        AppLogger.info("ScanTargetDevActivity", "onRequestFinishActivity")
        finish()
    }

    private fun switchToFragment(
        tag: String,
        addToBackStack: Boolean,
        @AnimRes animIn: Int? = null,
        @AnimRes animOut: Int? = null,
        @AnimRes popAnimIn: Int? = null,
        @AnimRes popAnimOut: Int? = null,
    ) {
        AppLogger.info(
            "ScanTargetDevActivity",
            "switchToFragment: $tag, addToBackStack=$addToBackStack"
        )
        // Asking for the fragment already shown does nothing, so repeated calls never replace the
        // fragment with itself.
        if (viewModel.currentFragmentTag == tag) {
            AppLogger.info("ScanTargetDevActivity", "switchToFragment: 已经是当前 Fragment，跳过切换")
            return
        }

        // A fragment the manager still holds under this tag is reused before a new one is built.
        // If neither is available, the method logs and returns with the stored tag unchanged.
        val fragment = supportFragmentManager.findFragmentByTag(tag)
            ?: createFragmentByTag(tag)
            ?: run {
                AppLogger.error("ScanTargetDevActivity", "switchToFragment: 创建 Fragment 失败: $tag", null)
                return
            }
        supportFragmentManager.commit {
            // Custom animations apply only when all four are given; a partial set is ignored and
            // the default transition is used.
            if (animIn != null && animOut != null && popAnimIn != null && popAnimOut != null) {
                setCustomAnimations(animIn, animOut, popAnimIn, popAnimOut)
            }
            replace(R.id.fragment_container, fragment, tag)
            if (addToBackStack) {
                addToBackStack(tag)
            }
        }
        // The tag is recorded when the commit is scheduled, not when it runs, because commit is
        // asynchronous.
        viewModel.currentFragmentTag = tag
        setTitle(
            when (tag) {
                "scan_target_dev" -> R.string.str100000000000080
                "pairing_guide" -> R.string.str100000000000080
                else -> R.string.str100000000000080
            }
        )
        bindFragmentHost(fragment)
    }

}
