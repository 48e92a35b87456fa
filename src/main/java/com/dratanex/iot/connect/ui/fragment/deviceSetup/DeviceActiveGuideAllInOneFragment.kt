/*
 * Renders a device activation guide from the view model's UI state onto a layout with two fixed
 * step slots. The observer reacts only to distinct changes of the guide data. It sets the help
 * button, page title and a bottom button that advances the guide. It then fills each slot's
 * description, device image and optional Lottie animation from the step at the same position. Null
 * or empty guide data leaves the views as they were.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import coil3.load
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.commonui.utils.highlightText
import databinding.DeviceSetupPairActiveAllInOneBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DeviceActiveGuideAllInOneFragment : BaseBleDeviceSetupFragment<DeviceSetupPairActiveAllInOneBinding>() {
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DeviceSetupPairActiveAllInOneBinding =
        DeviceSetupPairActiveAllInOneBinding.inflate(inflater, container, false)

    override fun initObserver() {
        // distinctUntilChanged compares guide data by equality, so an unrelated uiState change
        // does not redraw the views.
        collectInLifecycle(viewModel.uiState.map { it.guideDisplayData }.distinctUntilChanged()) { guideData ->
            val data = guideData ?: return@collectInLifecycle
            if (data.steps.isEmpty()) return@collectInLifecycle
            updateHelpButton(data.showHelpButton)
            setPageTitle(data.steps.firstOrNull()?.title.orEmpty())
            // The button text is taken from the last step and the titles from the first, and a tap
            // calls nextGuideStep.
            setBottomButton(0, {
                viewModel.nextGuideStep()
            }, data.steps.lastOrNull()?.btnText)
            binding.tvTitle.text = data.steps.first().title
            val stepViews = listOf(
                StepViews(binding.tvDesc1, binding.ivDevice1, binding.lottieDevice1),
                StepViews(binding.tvDesc2, binding.ivDevice2, binding.lottieDevice2)
            )
            data.steps.forEachIndexed { index, step ->
                if (index >= stepViews.size) return@forEachIndexed
                val views = stepViews[index]
                views.tvDesc.apply {
                    // The first matching branch wins, so at index 0 with highlightDesc "Press" the
                    // text "1.Press" is highlighted before descSuffix; if no branch matches, the
                    // old text stays.
                    when {
                        step.highlightDesc.isNotEmpty() -> {
                            // Numbered prefix is highlighted, the suffix follows as plain text
                            val prefix = "${index + 1}.${step.highlightDesc}"
                            text = highlightText(this@DeviceActiveGuideAllInOneFragment.resources, prefix + step.descSuffix, prefix)
                        }
                        step.highlightIn.isNotEmpty() && step.descSuffix.isNotEmpty() -> {
                            text = highlightText(this@DeviceActiveGuideAllInOneFragment.resources, step.descSuffix, step.highlightIn)
                        }
                        step.descSuffix.isNotEmpty() -> {
                            text = step.descSuffix
                        }
                    }
                }

                // A non-empty deviceImage takes precedence over deviceImageRes, and if neither is
                // set the previous image stays.
                if (step.deviceImage.isNotEmpty()) {
                    views.ivDevice.load(step.deviceImage)
                } else {
                    step.deviceImageRes?.let { views.ivDevice.load(it) }
                }

                val lottieAsset = step.lottieAsset
                // A missing animation is cancelled as well as hidden, so an earlier step's
                // animation does not keep playing.
                if (lottieAsset.isNullOrBlank()) {
                    views.lottieView.cancelAnimation()
                    views.lottieView.isVisible = false
                } else {
                    views.lottieView.setAnimation(lottieAsset)
                    views.lottieView.isVisible = true
                    views.lottieView.playAnimation()
                }
            }
        }
    }

    /**
     * Bundles one slot's views so the loop can pick a slot by step index.
     */
    data class StepViews(
        val tvDesc: android.widget.TextView,
        val ivDevice: android.widget.ImageView,
        val lottieView: com.airbnb.lottie.LottieAnimationView
    )
}
