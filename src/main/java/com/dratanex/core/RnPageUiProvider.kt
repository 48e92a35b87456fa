package com.dratanex.core

import android.app.Activity
import android.view.View
import com.dratanex.iot.connect.R

/**
 * The app's loading and error views of an RN page. [DratanexRnActivity] shows them over the RN
 * container (in `rnPageUiContainer`) while the page loads and when it fails.
 */
interface RnPageUiProvider {
    fun createLoadingView(activity: Activity, actions: PageState): View

    fun createErrorView(activity: Activity, loadError: RnPageLoadError, actions: PageState): View

    fun configureImmersionBar(activity: DratanexRnActivity)

    /** Applies the page's window style; runs on create and on each configuration change. */
    fun prepare(activity: DratanexRnActivity) {
        configureImmersionBar(activity)
    }

    fun showLoading(activity: DratanexRnActivity) {
        val actions = object : PageState {
            override fun onClose() = activity.finish()

            override fun onReload() = activity.startLoadRnPage(activity.pageRequest)
        }
        activity.injectPageView(R.id.rnPageUiContainer, createLoadingView(activity, actions))
    }

    fun hideLoading(activity: DratanexRnActivity) {
        activity.hideInjectedView(R.id.rnPageUiContainer)
    }

    fun showError(activity: DratanexRnActivity, errorCode: String?, errorMsg: String, actions: PageState) {
        val view = createErrorView(activity, RnPageLoadError(errorCode.orEmpty(), errorMsg), actions)
        activity.injectPageView(R.id.rnPageUiContainer, view)
    }
}
