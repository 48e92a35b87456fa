/*
 * Shows the setup failure page by watching the view model's UI state. Whenever the screen or its
 * fail display data changes, it fills in the title, help button, bottom button, image and content
 * text from resource ids.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.ui.binding.FragmentSetupFailBinding
import coil3.load
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.iot.connect.viewModel.ScreenState
import pairing.PairingDialogHost
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DeviceSetupFailFragment : BaseBleDeviceSetupFragment<ViewBinding>() {

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentSetupFailBinding.inflate(inflater, container, false)
    }

    override fun initObserver() {
        val uiStateFlow = viewModel.uiState
            .map { Pair(it.screen, it.failDisplayData) }
            .distinctUntilChanged()
        collectInLifecycle(
            uiStateFlow
        ) { (screen, displayData) ->
            displayData?.let {
                // A titleRes of 0 means no title, so an empty string is set instead of resolving
                // resource 0.
                setPageTitle(if (it.titleRes == 0) "" else getString(it.titleRes) ?: "")
                updateHelpButton(screen is ScreenState.BindFailed)

                if (screen is ScreenState.PairingInvalid) {
                    // The tap does nothing if the activity is not a PairingDialogHost.
                    setBottomButton(text = getString(it.btnTextRes), onClick = {
                        (activity as? PairingDialogHost)?.showPairingInvalidDialog(screen.mac)
                    })
                } else {
                    setBottomButton(text = getString(it.btnTextRes), onClick = FragmentCallback(this, 0))
                }

                // Each content resource becomes its own line, so two ids give "first\nsecond".
                val contentStr = it.contentResList.joinToString("\n") { resId ->
                    getString(resId)
                }

                (binding as FragmentSetupFailBinding).ivTip.load(it.imgRes)
                (binding as FragmentSetupFailBinding).tvContent.gravity = it.contentGravity
                (binding as FragmentSetupFailBinding).tvContent.text = contentStr
            }
        }
    }

    /** The retry button's action (FragmentCallback kind 0): the failed phase runs again. */
    fun self() {
        viewModel.retry()
    }

    override fun initViews() {

    }
}
