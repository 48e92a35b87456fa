/*
 * Shows the pairing guide for one device, either one step at a time or as a single stacked list of
 * all steps. onCreate reads the device name from the arguments, onViewCreated asks the
 * activity-scoped view model to resolve guide data for that name, and bindGuideData renders
 * whatever the view model's state holds. The button asks the view model whether to start
 * connecting: if yes it calls the host's onStartConnectClicked, otherwise it re-renders from the
 * view model state. onResume can also dispatch the scan when the view model has a pending
 * continuation. Every dispatch needs a non-null scanActivity set by the host and a true
 * isGuideReady.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import coil3.load
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.commonui.utils.highlightText
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.guide.GuideDisplayData
import com.dratanex.iot.connect.guide.GuideStepItem
import com.dratanex.iot.connect.guide.GuideStyle
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import databinding.TargetDevPairingGuideBinding
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * 配对引导页：渲染引导步骤与图片，点击按钮后进入下一步或触发扫描。
 */
class TargetDevPairingGuideFragment : Fragment() {

    /**
     * Passed to every view model call and to onStartConnectClicked, and may be null when the
     * argument is absent.
     */
    private var localDeviceName: String? = null
    private var showSteps: Boolean = false

    /**
     * Non-null only between onCreateView and onDestroyView, so requireBinding throws if called
     * outside that window.
     */
    private var binding: TargetDevPairingGuideBinding? = null
    /**
     * Scoped to the activity, so uiStateValue and currentFragmentTag are shared with the host and
     * any sibling fragments.
     */
    private val viewModel: ScanTargetDevViewModel by activityViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localDeviceName = arguments?.getString(ARG_LOCAL_DEVICE_NAME)
        // The elvis covers a missing arguments bundle; getBoolean with a default never yields null
        // itself.
        showSteps = arguments?.getBoolean(ARG_SHOW_STEPS, false) ?: false
        AppLogger.log(TAG, "onCreate: device=${localDeviceName?.maskDeviceName()}, showSteps=$showSteps")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TargetDevPairingGuideBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Listener and animations are stopped while binding still exists, because
        // cancelStepAnimations reads binding and does nothing once it is null.
        binding?.let {
            it.button.setOnClickListener(null)
            it.lottieGuideImage.cancelAnimation()
        }
        cancelStepAnimations()
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Once cleared, both the click handler and onResume stop dispatching for a fragment that
        // has left its activity.
        scanActivity = null
        super.onDetach()
    }

    /**
     * Assigned from outside by the host; while it is null, neither the button nor onResume
     * dispatches anything.
     */
    var scanActivity: ScanTargetDevActivity? = null

    override fun onResume() {
        super.onResume()
        // Because of short-circuit evaluation, consumePairingGuideContinuation is only called when
        // a host is set and the guide is ready.
        if (scanActivity != null && isGuideReady() && viewModel.consumePairingGuideContinuation(localDeviceName)) {
            AppLogger.log(TAG, "continueToScanWhenGuideMissing: result=dispatch_scan")
            scanActivity?.onStartConnectClicked(localDeviceName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().button.setOnClickListener {
            val activity = scanActivity ?: return@setOnClickListener
            if (!isGuideReady()) {
                return@setOnClickListener
            }
            // On false, the screen is redrawn from uiStateValue read after the call, so any step
            // change the view model made is shown.
            if (viewModel.onPairingGuidePrimaryAction(localDeviceName)) {
                activity.onStartConnectClicked(localDeviceName)
            } else {
                bindGuideData(viewModel.uiStateValue.pairingGuideDisplayData)
            }
        }

        // Resolution must run before the bind that follows, because bindGuideData reads
        // uiStateValue synchronously.
        viewModel.resolvePairingGuide(localDeviceName)
        bindGuideData(viewModel.uiStateValue.pairingGuideDisplayData)
    }

    /**
     * This requires the view to exist, the view lifecycle to be at least STARTED, the activity to
     * be showing "pairing_guide", and the parent manager to be alive. The view != null check comes
     * first because viewLifecycleOwner throws when there is no view.
     */
    private fun isGuideReady(): Boolean {
        return binding != null &&
            isAdded &&
            view != null &&
            viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            viewModel.currentFragmentTag == TAG_PAIRING_GUIDE &&
            !parentFragmentManager.isDestroyed
    }

    private fun requireBinding(): TargetDevPairingGuideBinding {
        return requireNotNull(binding)
    }

    /**
     * Walks the step rows added in ALL_IN_ONE mode; the safe call skips rows without
     * lottie_step_image, and a null binding makes this a no-op.
     */
    private fun cancelStepAnimations() {
        binding?.stepsContainer?.iterator()?.forEach { stepRow ->
            stepRow.findViewById<LottieAnimationView>(R.id.lottie_step_image)?.cancelAnimation()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindGuideData(data: GuideDisplayData?) {
        // With no data, the content and button are hidden so the button cannot act on an empty
        // guide.
        if (data == null) {
            requireBinding().guideImage.load(null)
            requireBinding().lottieGuideImage.cancelAnimation()
            cancelStepAnimations()
            requireBinding().guideContent.visibility = View.GONE
            requireBinding().button.visibility = View.GONE
            return
        }

        requireBinding().guideContent.visibility = View.VISIBLE
        requireBinding().button.visibility = View.VISIBLE

        when (data.guideStyle) {
            GuideStyle.STEP_BY_STEP -> {
                // step is 1-based, so step 2 gives index 1, and step 0 or a negative step is
                // clamped to index 0. An index past the end returns early, leaving the previous
                // content with content and button already made visible.
                val displayIndex = (data.step - 1).coerceAtLeast(0)
                val step = data.steps.getOrNull(displayIndex) ?: return
                // Clears any rows left from an earlier all-in-one render.
                cancelStepAnimations()
                requireBinding().stepsContainer.removeAllViews()
                requireBinding().stepsContainer.visibility = View.GONE
                requireBinding().title.apply {
                    text = step.title
                    visibility = if (step.title.isNotEmpty()) View.VISIBLE else View.GONE
                }
                requireBinding().subtitle.apply {
                    text = buildStepDescription(step, displayIndex + 1)
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                loadGuideImages(requireBinding().guideImage, requireBinding().lottieGuideImage, step)
                // A step's own btnText wins. Otherwise non-final steps use the …164 string and the
                // last step uses …166; with 3 steps, step 3 gives index 2 == lastIndex, so it uses
                // …166.
                val btnText = step.btnText.ifEmpty {
                    getString(
                        if (displayIndex != data.steps.lastIndex) R.string.str100000000000164
                        else R.string.str100000000000166
                    )
                }
                requireBinding().button.text = btnText
            }
            GuideStyle.ALL_IN_ONE -> {
                // The single-step widgets are cleared and hidden because all-in-one mode shows
                // everything inside stepsContainer.
                requireBinding().guideImage.load(null)
                requireBinding().guideImage.visibility = View.GONE
                requireBinding().lottieGuideImage.cancelAnimation()
                requireBinding().lottieGuideImage.visibility = View.GONE
                requireBinding().title.visibility = View.GONE
                requireBinding().subtitle.visibility = View.GONE
                cancelStepAnimations()

                requireBinding().stepsContainer.removeAllViews()
                requireBinding().stepsContainer.visibility = View.VISIBLE
                // Each row is inflated with attachToRoot false so it gets the container's layout
                // params, then added explicitly; numbering is index + 1.
                data.steps.forEachIndexed { index, step ->
                    val stepView = layoutInflater.inflate(
                        R.layout.item_scan_target_guide_step,
                        requireBinding().stepsContainer,
                        false
                    )
                    val stepNumberText = index + 1
                    stepView.requireViewById<TextView>(R.id.tv_step_number).text = stepNumberText.toString()
                    stepView.requireViewById<TextView>(R.id.tv_step_title).apply {
                        text = step.title
                        visibility = if (step.title.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                    stepView.requireViewById<TextView>(R.id.tv_step_description).apply {
                        text = buildStepDescription(step, stepNumberText)
                        visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                    loadGuideImages(
                        stepView.requireViewById(R.id.iv_step_image),
                        stepView.requireViewById(R.id.lottie_step_image),
                        step
                    )
                    requireBinding().stepsContainer.addView(stepView)
                }
                // Only the first step's btnText counts here; with no steps or an empty value, the
                // button falls back to the …166 string.
                val firstBtnText = data.steps.firstOrNull()?.btnText
                val btnText = firstBtnText.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.str100000000000166)
                requireBinding().button.text = btnText
            }
        }
    }

    /**
     * With stepNumber 2, highlightDesc "Hold" and descSuffix " 5 s", the first branch builds
     * "2.Hold 5 s" and hands it to highlightText together with "2.Hold". The second branch
     * highlights highlightIn within descSuffix and adds no number. Otherwise the plain suffix is
     * returned, which may be empty and then hides the view.
     */
    private fun buildStepDescription(item: GuideStepItem, stepNumber: Int): CharSequence {
        return when {
            item.highlightDesc.isNotEmpty() -> {
                val prefix = "$stepNumber.${item.highlightDesc}"
                val fullDesc = prefix + item.descSuffix
                highlightText(resources, fullDesc, prefix)
            }
            item.highlightIn.isNotEmpty() && item.descSuffix.isNotEmpty() -> {
                highlightText(resources, item.descSuffix, item.highlightIn)
            }
            else -> item.descSuffix
        }
    }

    companion object {
        private const val TAG = "TargetDevPairingGuide"
        private const val TAG_PAIRING_GUIDE = "pairing_guide"
        private const val ARG_LOCAL_DEVICE_NAME = "localDeviceName"
        private const val ARG_SHOW_STEPS = "showSteps"

        /**
         * A non-empty deviceImage URL takes priority over deviceImageRes; with neither, the image
         * view is cleared and hidden. The Lottie view is handled on its own, so both can be
         * visible at once. It is cancelled first so a reused view does not keep playing an old
         * animation.
         */
        private fun loadGuideImages(imageView: ImageView, lottieView: LottieAnimationView, item: GuideStepItem) {
            val gifUrl = item.deviceImage
            val iconRes = item.deviceImageRes
            when {
                gifUrl.isNotEmpty() -> {
                    imageView.visibility = View.VISIBLE
                    imageView.load(gifUrl)
                }
                iconRes != null -> {
                    imageView.visibility = View.VISIBLE
                    imageView.load(iconRes)
                }
                else -> {
                    imageView.load(null)
                    imageView.visibility = View.GONE
                }
            }
            lottieView.cancelAnimation()
            val asset = item.lottieAsset
            if (asset != null && asset.isNotBlank()) {
                lottieView.setAnimation(asset)
                lottieView.visibility = View.VISIBLE
                lottieView.playAnimation()
            } else {
                lottieView.visibility = View.GONE
            }
        }

        // 日志中只保留设备名末四位，其余以 * 遮盖；空白名称记为 null
        private fun String.maskDeviceName(): String? {
            if (isBlank()) return null
            val trimmed = trim()
            // The name is trimmed first, so surrounding spaces are not counted. For example "ABC"
            // becomes "***", and "Sensor-1234" (11 characters) becomes seven stars followed by
            // "1234".
            return if (trimmed.length <= 4) {
                "*".repeat(trimmed.length)
            } else {
                "*".repeat(trimmed.length - 4) + trimmed.takeLast(4)
            }
        }
    }
}
