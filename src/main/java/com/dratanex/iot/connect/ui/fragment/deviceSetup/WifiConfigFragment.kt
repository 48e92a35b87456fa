/*
 * Runs the Wi-Fi step of device setup: the user enters or picks an SSID and password, and the step
 * goes on or is skipped. The shared setup view model's wifiConfigState drives the fields, the
 * password tip or error, the remember box, the skip button and the network-list sheet. Every
 * change is also copied into the activity-scoped WifiRebuildViewModel, and initView reads that
 * copy back when the view is built again. Text edits and icon taps go the other way, into the
 * setup view model. The bottom sheet calls back through the Host methods to select a network or
 * refresh the list.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.text.InputType
import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.utils.EmojiFilter
import com.dratanex.common.utils.LengthFilter
import com.dratanex.common.utils.PasswordInputFilter
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.domain.WifiBandType
import com.dratanex.iot.connect.viewModel.WifiRebuildViewModel
import databinding.FragmentWifiConfigBinding
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * WiFi config fragment
 */
class WifiConfigFragment : BaseBleDeviceSetupFragment<FragmentWifiConfigBinding>(),
    BottomWifiListDialog.Host {
    /**
     * Activity-scoped, so the input, visibility and error state kept here outlive this fragment's
     * view and can be restored in initView.
     */
    val wifiRebuildViewModel by activityViewModel<WifiRebuildViewModel>()
    /**
     * True only while the collector writes termsChecked from state, so the change is marked as
     * programmatic.
     */
    @JvmField
    var suppressTermsCallback: Boolean = false
    /**
     * Latest list snapshot from state, kept so a sheet opened later starts with current data
     * rather than an empty default.
     */
    private var listDialogState: WifiListDialogState = WifiListDialogState()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentWifiConfigBinding = FragmentWifiConfigBinding.inflate(inflater, container, false)

    override fun initObserver() {
        // Each wifiConfigState emission syncs both fields and then mirrors them into
        // wifiRebuildViewModel.
        collectInLifecycle(viewModel.uiState, { it.wifiConfigState }) { state ->
            // 当由 ViewModel 导致展示层或重建状态时，避免 EditText 的过度更新
            val currentSsidText = binding.ssidInputView.getText().toString()
            // When the text already matches, no setText is issued, so the cursor position and the
            // text-changed listener are left as they are.
            if (state.wifiConfigState.ssid != currentSsidText) {
                binding.ssidInputView.setText(state.wifiConfigState.ssid)
            }
            val currentPwdText = binding.passwordInputView.getText().toString()
            if (state.wifiConfigState.password != currentPwdText) {
                binding.passwordInputView.setText(state.wifiConfigState.password)
            }
            wifiRebuildViewModel.updateSsidText(state.wifiConfigState.ssid)
            wifiRebuildViewModel.updatePasswordText(state.wifiConfigState.password)
        }
        collectInLifecycle(
            viewModel.uiState
                .map { it.wifiConfigState.showPassword },
        ) { visible ->
            applyPasswordVisibility(visible)
            wifiRebuildViewModel.updateShowPassword(visible)
        }
        // Password tip and error follow validity and band type together, so a change in either one
        // re-renders the tip.
        collectInLifecycle(
            viewModel.uiState
                .map { it.wifiConfigState.isPasswordValid to it.wifiConfigState.wifiBandType },
        ) { (valid, bandType) ->
            // input state 0: normal, 1: error
            if (valid.isValid) {
                binding.passwordInputView.setInputState(0)
                binding.passwordInputView.setInputTipText(
                    getString(
                        when (bandType) {
                            // Only a dual-band result gets its own tip; UNKNOWN shares the
                            // single-band text.
                            WifiBandType.DUAL_2_4_AND_5_GHZ ->
                                R.string.str156483412076544

                            WifiBandType.SINGLE_2_4_GHZ,
                            WifiBandType.UNKNOWN,
                            -> R.string.str100000000000304
                        },
                    ),
                )
                // State 0 is stored with no message, while state 1 below also keeps the message,
                // so initView can call showError with the same text.
                wifiRebuildViewModel.updatePasswordErrorState(0)
            } else {
                binding.passwordInputView.showError(valid.errorMessage)
                wifiRebuildViewModel.updatePasswordErrorState(
                    1,
                    valid.errorMessage,
                )
            }
        }
        collectInLifecycle(
            viewModel.uiState
                .map { it.wifiConfigState.isRememberPassword },
        ) { remember ->
            // Mark the check change as programmatic while syncing it from the state
            suppressTermsCallback = true
            binding.termsWifiPassword.termsChecked = remember
            suppressTermsCallback = false
        }
        collectInLifecycle(
            viewModel.uiState
                .map { it.wifiConfigState },
        ) { config ->
            binding.skipWifi.isVisible = config.isSkipWifiVisible
            // A sheet already found by its tag is updated at once; otherwise the snapshot waits
            // for the SSID icon to open the sheet.
            listDialogState =
                WifiListDialogState(
                    config.isLoadingList,
                    config.rememberWifiList,
                    config.wifiList,
                    config.wifiBandType,
                )
            val dialog = childFragmentManager.findFragmentByTag(TAG_WIFI_LIST_DIALOG) as? BottomWifiListDialog
            dialog?.wifiStateFlow?.update { listDialogState }
        }
    }

    /**
     * Input type, hide flag and eye icon are set together so they never disagree.
     */
    private fun applyPasswordVisibility(visible: Boolean) {
        binding.passwordInputView.setInputType(
            if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT,
        )
        binding.passwordInputView.setPasswordHide(visible.not())
        binding.passwordInputView.setRightIconRes(
            if (visible) {
                R.drawable.ic_uikit_visible_true
            } else {
                R.drawable.ic_uikit_visible_false
            },
        )
        // Changing the input type can move the cursor, so it is put back at the end of the text;
        // null text gives position 0.
        binding.passwordInputView.getEditText()
            .setSelection(binding.passwordInputView.getEditText().text?.length ?: 0)
    }

    override fun initView() {
        setPageTitle(getString(R.string.str120000000000111))
        binding.termsWifiPassword.setPaddingRelative(
            0,
            binding.termsWifiPassword.paddingTop,
            0,
            0,
        )
        // Restores the saved input into the views and also pushes it into viewModel, so state
        // emissions match the text and do not overwrite it.
        if (wifiRebuildViewModel.hasSavedInputState) {
            binding.ssidInputView.setText(wifiRebuildViewModel.ssidText)
            binding.passwordInputView.setText(wifiRebuildViewModel.passwordText)
            viewModel.updateSSID(wifiRebuildViewModel.ssidText)
            viewModel.updatePassword(wifiRebuildViewModel.passwordText)
            // togglePasswordVisibility flips the value, so it is called only when the current
            // value differs from the saved one.
            if (viewModel.uiStateValue.wifiConfigState.showPassword != wifiRebuildViewModel.showPassword) {
                viewModel.togglePasswordVisibility()
            }
            applyPasswordVisibility(wifiRebuildViewModel.showPassword)
            binding.ssidInputView.apply {
                // State 1 is shown through showError with the saved message; any other state is
                // applied directly.
                if (wifiRebuildViewModel.ssidInputState == 1) {
                    showError(wifiRebuildViewModel.ssidErrorText)
                } else {
                    setInputState(wifiRebuildViewModel.ssidInputState)
                }
            }
            binding.passwordInputView.apply {
                if (wifiRebuildViewModel.passwordInputState == 1) {
                    showError(wifiRebuildViewModel.passwordErrorText)
                } else {
                    setInputState(wifiRebuildViewModel.passwordInputState)
                }
            }
        }

        binding.ssidInputView.setOnTextChangedListener {
            viewModel.updateSSID(it.toString())
            // The next action is enabled only while the SSID is non-empty.
            binding.termsWifiPassword.actionEnabled = it.toString().isNotEmpty()
        }

        @Suppress("UNCHECKED_CAST")
        binding.passwordInputView.setOnTextChangedListener(PasswordTextCallback(this) as (CharSequence) -> Unit)

        binding.passwordInputView.setOnRightIconClickListener(ConfigClickListener(this, 1))
        // Reuses a sheet already held under the tag or creates one, then sets the cached state
        // before showing it.
        binding.ssidInputView.setOnRightIconClickListener {
            val dialog =
                childFragmentManager.findFragmentByTag(TAG_WIFI_LIST_DIALOG) as? BottomWifiListDialog
                    ?: BottomWifiListDialog()
            dialog.wifiStateFlow.update { listDialogState }
            // Shows the sheet only if it is not added yet, so repeated taps do not add it twice.
            if (!dialog.isAdded) {
                dialog.show(childFragmentManager, TAG_WIFI_LIST_DIALOG)
            }
            // Runs the show transaction now so that dialog.dialog exists before maxHeight is set;
            // for example, a 2400 px screen gives 2160 px.
            childFragmentManager.executePendingTransactions()
            // Limit the sheet to 90% of the screen height
            (dialog.dialog as? BottomSheetDialog)?.behavior?.maxHeight =
                (resources.displayMetrics.heightPixels * 0.9).toInt()
        }

        binding.termsWifiPassword.allowUncheckedAction = true

        // A programmatic change (flag set around it) is not the user's: it toggles nothing.
        binding.termsWifiPassword.setOnTermsCheckedChangeListener(TermsCheckListener(this))

        binding.termsWifiPassword.setOnActionClickListener { _, _ ->
            viewModel.nextWifiConfig()
        }

        // Sets the starting visibility from the current state before the collector emits.
        binding.skipWifi.isVisible = viewModel.uiStateValue.wifiConfigState.isSkipWifiVisible

        binding.skipWifi.setOnClickListener {
            viewModel.exitSetup()
        }

        binding.ssidInputView.setInputType(InputType.TYPE_CLASS_TEXT)

        // The SSID field drops emoji and stops at LengthFilter(32); the password field below uses
        // its own filter and a limit of 64.
        binding.ssidInputView.getEditText().filters =
            arrayOf(
                EmojiFilter(),
                LengthFilter(32),
            )

        binding.passwordInputView.getEditText().filters =
            arrayOf(
                PasswordInputFilter(),
                LengthFilter(64),
            )
        // Initial value from the SSID text present when the view is set up; the SSID listener keeps it current.
        binding.termsWifiPassword.actionEnabled = binding.ssidInputView.getText().isNullOrEmpty().not()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, not only on the first
        // display.
        viewModel.onWifiConfigUiShown()
    }

    /**
     * Called by the list sheet; the chosen network goes to the view model, whose state update then
     * fills the SSID field.
     */
    override fun onWifiSelected(wifiInfo: WifiInfo) {
        viewModel.selectWifi(wifiInfo)
    }

    override fun onRefresh() {
        viewModel.refreshWifiList()
    }

    companion object {
        /**
         * The same tag is used to find and to show the sheet; both must match or a second sheet
         * would be created.
         */
        private const val TAG_WIFI_LIST_DIALOG = "wifiListDialog"

        /** The password field's eye icon (ConfigClickListener kind 1): shows or hides the password. */
        @JvmStatic
        fun onClickTogglePassword(fragment: WifiConfigFragment, view: View) {
            // Only flips the flag in the view model; the showPassword collector then applies it to
            // the field and the saved copy.
            fragment.viewModel.togglePasswordVisibility()
        }
    }
}
