/*
 * Turns one ScanDeviceUiState snapshot into view changes on the scan activity by branching on its
 * screenState. Every branch except Idle and SheetExpanded first puts the activity back into its
 * scanning layout through showScanningState and applyUiState with the activity's scanRequested
 * value. Those branches then choose between the device list and the shared tip layout, and set the
 * scan animation. The tip layout's views keep whatever an earlier state gave them, so each tip
 * branch sets visibility, text, colour and click handler itself. UiStateCollector runs this on the
 * main thread.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.view.View
import coil3.load
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.viewModel.ScanDeviceUiState
import com.dratanex.iot.connect.viewModel.ScanUiState

class UiStateRenderer(
    private val state: ScanDeviceUiState,
    private val activity: ScanDeviceActivity
) {
    suspend operator fun invoke() {
        when (state.screenState) {
            // Idle only hides the expanded layout, and every other view keeps what the previous
            // state left.
            ScanUiState.IdleState -> {
                activity.subBinding.expandedLayout.root.visibility = View.GONE
            }
            ScanUiState.LoadingState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                // While loading, the device list is shown and both the animation and the tip
                // layout are hidden.
                activity.setScanAnimationVisible(false)
                with(activity.layoutTipBinding) {
                    root.visibility = View.GONE
                    activity.subBinding.deviceListLayout.visibility = View.VISIBLE
                }
            }
            ScanUiState.DeviceListState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                // The scan animation shows only while the list is empty: with zero devices
                // hasDevices is false and the animation is visible, and with one or more devices
                // it is hidden.
                val hasDevices = state.deviceList.isNotEmpty()
                with(activity) {
                    layoutTipBinding.root.visibility = View.GONE
                    setScanAnimationVisible(!hasDevices)
                    subBinding.deviceListLayout.visibility = View.VISIBLE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.GONE
                    getString(R.string.str100000000000245)
                }
            }
            // TipState is the only tip branch that hides the button and shows the image. Its way
            // to Bluetooth settings is the action of the link dialog it opens.
            ScanUiState.TipState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                with(activity) {
                    setScanAnimationVisible(false)
                    layoutTipBinding.root.visibility = View.VISIBLE
                    subBinding.deviceListLayout.visibility = View.GONE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipButton.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.VISIBLE
                    layoutTipBinding.tipImage.load(R.drawable.ic_ble_open_tip)
                    layoutTipBinding.tipMessage.setText(R.string.str100000000000256)
                    layoutTipBinding.tipMessage.setTextColor(getColor(R.color.color_666666))
                    showLinkDialog(getString(R.string.str100000000000256),getString(R.string.str100000000000055)) {
                        openBluetoothSettings()
                    }
                }
            }
            // Without permission, the tip button is the way out, and it opens the app's settings;
            // no dialog is shown.
            ScanUiState.NoPermissionState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                with(activity) {
                    setScanAnimationVisible(false)
                    layoutTipBinding.root.visibility = View.VISIBLE
                    subBinding.deviceListLayout.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.GONE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipButton.visibility = View.VISIBLE
                    layoutTipBinding.tipButton.setText(R.string.str100000000000055)
                    // setOnClickListener replaces any earlier listener, so a button that ran
                    // retryScan in ErrorState opens app settings once this state is rendered.
                    layoutTipBinding.tipButton.setOnClickListener { openAppSettings() }
                    layoutTipBinding.tipMessage.setText(R.string.str120000000000029)
                    layoutTipBinding.tipMessage.setTextColor(getColor(R.color.t_333333))
                }
            }
            // This branch skips showScanningState and applyUiState and leaves the device list and
            // tip layout as they were. It hides the header and hint, shows the expanded layout and
            // empties the title bar text.
            ScanUiState.SheetExpandedState -> {
                with(activity.subBinding) {
                    scanHeader.visibility = View.GONE
                    scanHint.visibility = View.GONE
                    sheetContent.i(0, false, null)
                    sheetContent.B = true
                    sheetContent.K = true
                    expandedLayout.root.visibility = View.VISIBLE
                    activity.bottomSheetBehavior.K = false
                    activity.bottomSheetBehavior.N(BottomSheetBehavior.STATE_EXPANDED)
                    activity.titleBar().title = ""

                    linkText.visibility = View.GONE
                    // With a null movementMethod, the TextView no longer routes touches to links
                    // in its text.
                    linkText.movementMethod = null
                    activity.setScanAnimationVisible(false)
                }
            }
            // An error offers retry twice: through the tip button and through the link dialog's
            // action.
            ScanUiState.ErrorState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                with(activity) {
                    setScanAnimationVisible(false)
                    layoutTipBinding.root.visibility = View.VISIBLE
                    subBinding.deviceListLayout.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.GONE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipButton.visibility = View.VISIBLE
                    layoutTipBinding.tipButton.setText(R.string.str100000000000055)
                    layoutTipBinding.tipButton.setOnClickListener { retryScan() }
                    layoutTipBinding.tipMessage.setText(R.string.str100000000000090)
                    layoutTipBinding.tipMessage.setTextColor(getColor(R.color.t_333333))

                    // The dialog message uses a different string from the tip message, while its
                    // action, like the tip button, calls retryScan.
                    activity.showLinkDialog(getString(R.string.str120000000000008), getString(R.string.str100000000000055)) {
                        activity.retryScan()
                    }
                }
            }
            // After a failed pairing, both the tip button and the dialog open the app market and
            // share one message string.
            ScanUiState.PairFailedState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                with(activity) {
                    setScanAnimationVisible(false)
                    layoutTipBinding.root.visibility = View.VISIBLE
                    subBinding.deviceListLayout.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.GONE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipButton.visibility = View.VISIBLE
                    layoutTipBinding.tipMessage.setText(R.string.str100000000000002)
                    layoutTipBinding.tipMessage.setTextColor(getColor(R.color.t_333333))
                    layoutTipBinding.tipButton.setText(R.string.str100000000000261)
                    layoutTipBinding.tipButton.setOnClickListener { openAppMarket() }

                    activity.showLinkDialog(getString(R.string.str100000000000002), getString(R.string.str100000000000261)) {
                        activity.openAppMarket()
                    }
                }
            }
            // This branch matches NoPermissionState except that the button opens Bluetooth
            // settings, and like it, shows no dialog.
            ScanUiState.BluetoothDisabledState -> {
                activity.showScanningState()
                activity.applyUiState(activity.scanRequested)
                with(activity) {
                    setScanAnimationVisible(false)
                    layoutTipBinding.root.visibility = View.VISIBLE
                    subBinding.deviceListLayout.visibility = View.GONE
                    layoutTipBinding.tipProgress.visibility = View.GONE
                    layoutTipBinding.tipImage.visibility = View.GONE
                    layoutTipBinding.tipTitle.visibility = View.GONE
                    layoutTipBinding.tipButton.visibility = View.VISIBLE
                    layoutTipBinding.tipButton.setText(R.string.str100000000000055)
                    layoutTipBinding.tipButton.setOnClickListener { openBluetoothSettings() }
                    layoutTipBinding.tipMessage.setText(R.string.str120000000000109)
                    layoutTipBinding.tipMessage.setTextColor(getColor(R.color.t_333333))
                }
            }
        }
    }
}
