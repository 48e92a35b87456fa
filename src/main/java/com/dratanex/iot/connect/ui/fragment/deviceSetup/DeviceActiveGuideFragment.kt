/*
 * Renders one step of a device activation guide from the view model's UI state. It maps the state
 * to its guide data and drops repeated equal values, then redraws on each change. Each redraw
 * resets the header, shows a help icon only for a sanitized help URL, loads the step image, title
 * and a numbered description, and wires the bottom button to advance. The companion opens the help
 * web page for a given URL.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import com.dratanex.iot.connect.adapter.ItemClickListener
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import coil3.load
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.commonui.utils.highlightText
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import navigation.navigate
import route.PageRoute
import app.ui.binding.DeviceActiveBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import androidx.viewbinding.ViewBinding

class DeviceActiveGuideFragment : BaseBleDeviceSetupFragment<ViewBinding>() {
    override fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): ViewBinding {
        return DeviceActiveBinding.inflate(inflater, parent,false)
    }

    override fun initObserver() {
        // The title bar is fixed before collecting starts, so every later redraw works on a
        // non-collapsing header.
        pageBinding!!.titleLayout.setTitleCollapsible(false)
        collectEffectInLifecycle(
            viewModel.uiState
                .map { it.guideDisplayData }
                .distinctUntilChanged()
        ) { guideData ->
                if (guideData == null) {
                    // No guide data: reset header and bottom button
                    resetHeader()
                    setBottomButton(0, null, null)
                    return@collectEffectInLifecycle
                }
                // Get the current step configuration; return directly if out of bounds
                val step = guideData.steps.getOrNull(guideData.step - 1) ?: run {
                    resetHeader()
                    setBottomButton(0, null, null)
                    return@collectEffectInLifecycle
                }

                val url = step.helpUrl
                setPageTitle("")
                // Right-side button: show help icon only when an allowlisted URL exists
                resetHeader()
                // Clear the stored URL on each callback so no stale value is kept
                helpUrlHolder.url = null
                if (url != null) {
                    // Store only sanitized (allowlisted) URLs
                    val sanitized = WebViewErrorHelper.sanitizeUrl(url, WebViewErrorHelper.allowedDomains)
                    // The holder receives the sanitized result even when it is null, so a URL that
                    // is not allowed leaves nothing stored and adds no icon.
                    helpUrlHolder.url = sanitized
                    if (sanitized != null) {
                        pageBinding!!.titleLayout.setRightFirstIconRes(R.drawable.ic_uikit_help)
                        pageBinding!!.titleLayout.setOnRightFirstClickListener(
                            ItemClickListener(3, this@DeviceActiveGuideFragment, ResultCallback(this@DeviceActiveGuideFragment, 0))
                        )
                    }
                }

                // A non-empty remote image takes priority; otherwise the bundled resource is
                // loaded.
                val ivDev = step.deviceImage.ifEmpty { step.deviceImageRes }
                val tvTitle = step.title
                val tvDesc: String = step.highlightDesc.ifEmpty { "" }
                val tvSuffix = step.descSuffix
// Bottom button
                setBottomButton(0, { viewModel.nextGuideStep(guideData.step) }, step.btnText)
                val layoutContainer = binding
                // This cast depends on inflateBinding returning a DeviceActiveBinding.
                val si = layoutContainer as DeviceActiveBinding

                val title = si.tvTitle
                val desc = si.tvDesc
                val image = si.ivDevice
// Load device image
                image.load(ivDev)
// Display Title
                title.text = tvTitle
                title.isVisible = tvTitle.isNotEmpty()
// Display Desc
                if (tvDesc.isNotEmpty()) {
                    // The step number prefixes the text and marks the highlighted part. Step 2,
                    // text "Hold button" and suffix " for 5s" give "2.Hold button for 5s", with
                    // "2.Hold button" highlighted.
                    val highlightStr = "${guideData.step}.${tvDesc}"
                    val fullStr = highlightStr + tvSuffix
                    desc.isVisible = fullStr.isNotEmpty()
                    desc.text = highlightText(resources, fullStr, highlightStr)
                } else if (tvSuffix.isNotEmpty()) {
                    desc.isVisible = true
                    desc.text = tvSuffix
                } else {
                    desc.isVisible = false
                }
                // The layout's own next button stays hidden because the shared bottom button
                // advances the guide.
                si.btnNext.isVisible = false
            }
    }

    companion object {
        /** The help icon's page (ResultCallback kind 0): the allow-listed help URL in the web page. */
        @JvmStatic
        fun openHelpPage(fragment: DeviceActiveGuideFragment, url: String) {
            // The web page with type 0 opens the given URL (UserWebViewActivity's webUrl extra).
            val title = fragment.getString(R.string.str100000000000082)
            // The title is read before navigating, so the fragment must still be attached when
            // this is called.
            PageRoute.UserWebView.navigate {
                putParams("type", 0)
                putParams("webUrl", url)
                putParams("title", title)
            }
        }
    }
}
