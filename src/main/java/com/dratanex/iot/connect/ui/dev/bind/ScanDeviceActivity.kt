/*
 * Runs the device-scan screen: it shows Bluetooth scan results in a grid and product groups and
 * items in lists inside a bottom sheet, and it watches for authenticated USB devices. Flows from
 * ScanDeviceViewModel.uiState drive the adapters and pick the empty, permission or content layout,
 * while updateSheetContent and applyFoundDeviceSubtitle redraw the sheet header for the current
 * scan state. Permission, Bluetooth and location changes are passed to the view model with the
 * current lifecycle state. onResume refreshes the permission state, starts the scan and restarts
 * USB discovery, and onStop stops the scan and cancels the USB collector. A USB event leads to a
 * "device found" dialog only after it clears a chain of checks on path, identity, existing
 * binding, lifecycle and product support.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import ble.manager.BleManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.utils.SystemChecks
import com.dratanex.common.utils.LocationHelper
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.requestPermissions
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.USBDeviceIdentity
import com.dratanex.device.usb.UsbDeviceIdentity
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.ProductGroupAdapter
import com.dratanex.iot.connect.adapter.ProductItemAdapter
import com.dratanex.iot.connect.adapter.ScanDeviceAdapter
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.ui.dialog.findUsbDeviceFoundDialog
import com.dratanex.iot.connect.ui.dialog.showUsbDeviceFoundDialog
import com.dratanex.iot.connect.viewModel.ScanDeviceEffect
import com.dratanex.iot.connect.viewModel.ScanDeviceViewModel
import com.dratanex.iot.connect.viewModel.ScanUiState
import com.dratanex.permission.PermissionCheck
import com.dratanex.permission.PermissionCompat
import com.dratanex.permission.PermissionResult
import com.dratanex.uikit.dialog.CommonDialogFragment

import upgrade.UpgradeRequirement
import upgrade.VersionRules

import app.ui.binding.ScanDeviceBinding
import databinding.TipBinding

import decoration.SpacingDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import logging.AppLogger

import navigation.navigate

import route.AppRoute


import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext


import app.device.product.PowerBankModel
import kotlinx.coroutines.flow.map

class ScanDeviceActivity : BaseTitleActivity<ScanDeviceBinding>() {

    /**
     * Provided through Koin's viewModel delegate, so it is created on first access and kept across
     * configuration changes.
     */
    val viewModel: ScanDeviceViewModel by viewModel()

    /**
     * Lazy, so getInstance is only called the first time USB handling or onResume touches the
     * manager.
     */
    val usbDeviceManager: USBDeviceManager by lazy {
        USBDeviceManager.getInstance()
    }

    /**
     * A tap on a scanned device hands that item to the view model to bind; this screen does
     * nothing else with the tap.
     */
    private val scanDeviceAdapter = ScanDeviceAdapter(this) { item ->
        viewModel.bindDevice(item)
    }

    private val productGroupAdapter = ProductGroupAdapter(this) { group -> viewModel.refreshProducts(group) }

    private val productItemAdapter = ProductItemAdapter(this) { item ->
        viewModel.updateProductItem(item)
    }

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity reaches STARTED. The result is ignored, and the launcher
     * exists only to run LaunchIntent effects.
     */
    val intentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
        }

    /**
     * Assigned in initContent; applyContentState, the collapse link and handleRefreshClick all use
     * it, so none of them may run before initContent.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var bluetoothChangedObserver: BluetoothChangedObserver
    lateinit var locationHelper: LocationHelper
    var scanRequested: Boolean = false
    /**
     * Holds the USB discovery collector so that onResume can replace it and onStop can cancel it;
     * it is null while the activity is stopped.
     */
    private var usbObservationJob: Job? = null
    /**
     * Guards against stacking a second USB dialog. It is set just before the dialog is shown and
     * cleared by the confirm callback or by cleanupStaleUsbDialog.
     */
    var usbDialogShowing: Boolean = false

    val tipBinding: TipBinding
        get() = binding.layoutTip

    /**
     * Getter only: each access calls getSubBinding again instead of caching the result in a field.
     */
    private val binding get() = getSubBinding()
    private val titleBar get() = getTitleLayout()

    override fun createSubBinding(): ScanDeviceBinding = ScanDeviceBinding.inflate(layoutInflater)

    /**
     * Starts every collector the screen needs; each one collects one mapped slice of uiState or
     * the effect stream.
     */
    override fun initData() {
        observeMessageEvents(viewModel)
        observeUiState()
        observeDeviceList()
        observeProductGroup()
        observeSelectGroup()
        observeEffects()
    }

    /**
     * Maps uiState to scanState. ScanFinished is split by reading devices from the current value
     * at the moment the state is emitted, so an empty list shows the empty layout and a non-empty
     * one shows the content.
     */
    private fun observeUiState() {
        collectInLifecycle(viewModel.uiState.map { it.scanState }) { state ->
            when (state) {
                ScanUiState.NoPermission -> applyNoPermissionState()
                ScanUiState.NoLocationPermission -> applyNoLocationPermissionState()
                ScanUiState.LocationServiceOff -> applyLocationServiceOffState()
                ScanUiState.ScanFinished ->
                    if (viewModel.uiState.value.devices.isEmpty()) applyScanEmptyState() else applyContentState()
                else -> applyContentState()
            }
        }
    }

    private fun observeDeviceList() {
        collectInLifecycle(viewModel.uiState.map { it.devices }) { devices ->
            scanDeviceAdapter.submitList(devices)
        }
    }

    private fun observeProductGroup() {
        collectInLifecycle(viewModel.uiState.map { it.productGroups }) { groups ->
            productGroupAdapter.submitList(groups)
        }
    }

    private fun observeSelectGroup() {
        // When no group is selected, the item list is cleared with an empty list instead of
        // keeping the previous group's products.
        collectInLifecycle(viewModel.uiState.map { it.selectedGroup }) { group ->
            productItemAdapter.submitList(group?.products.orEmpty())
        }
    }

    private fun observeEffects() {
        // Only LaunchIntent is handled here; every other effect type is ignored by this screen.
        collectEffectInLifecycle(viewModel.effect) { effect ->
            when (effect) {
                is ScanDeviceEffect.LaunchIntent -> intentResultLauncher.launch(effect.intent)
                else -> Unit
            }
        }
    }

    /**
     * The empty, no-permission and no-location layouts share one retry button, so each apply
     * method sets its own listener and replaces the one set before.
     */
    private fun applyScanEmptyState() {
        binding.layoutAcquireEmpty.root.visibility = View.VISIBLE
        binding.layoutAcquireEmpty.btnRetry.setOnClickListener(OwnerClickListener2(this, 0))
    }

    fun handleScanEmptyClick(v: View) {
        viewModel.startScan()
    }

    private fun applyNoPermissionState() {
        binding.layoutAcquireEmpty.root.visibility = View.VISIBLE
        binding.layoutAcquireEmpty.btnRetry.setOnClickListener(ScanDeviceSecondaryClickListener(this, 1))
    }

    private fun applyNoLocationPermissionState() {
        binding.layoutAcquireEmpty.root.visibility = View.VISIBLE
        binding.layoutAcquireEmpty.btnRetry.setOnClickListener(ScanDeviceClickListener(this, 0))
    }

    fun handleNoPermissionClick(v: View) {
        requestBluetoothPermissionWithResult()
    }

    fun handleNoLocationPermissionClick(v: View) {
        requestBluetoothPermissionWithResult()
    }

    /**
     * When location services are off, the retry button opens the system location settings through
     * locationHelper, which must already be set in onCreate.
     */
    private fun applyLocationServiceOffState() {
        binding.layoutAcquireEmpty.root.visibility = View.VISIBLE
        binding.layoutAcquireEmpty.btnRetry.setOnClickListener {
            locationHelper.openLocationSettings(this)
        }
    }

    /** Shows the scan result content and hides the empty placeholder. */
    fun applyContentState() {
        // Pull-to-refresh is turned off once content is shown, while over-scroll drag stays on.
        binding.refreshLayout.setEnableOverScrollDrag(true)
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setEnableLoadMore(false)
        binding.layoutAcquireEmpty.root.visibility = View.GONE
        binding.gpTitle.visibility = View.VISIBLE
        bottomSheetBehavior.isDraggable = true
        // The layout is only requested again when clContent changes from hidden to visible. The
        // request is posted so it runs after the visibility change, and the layout listeners in
        // initContent then recompute the peek height.
        if (binding.clContent.visibility != View.VISIBLE) {
            binding.clContent.visibility = View.VISIBLE
            binding.clContent.post { binding.clContent.requestLayout() }
        }
        titleBar.setTitle(getString(R.string.str100000000000080))
        binding.tvScanSubtitle.visibility = View.VISIBLE
        binding.tvScanSubtitle.movementMethod = null
        // Showing content always stops and hides the scan animation.
        showScanAnimation(false)
    }

    /**
     * Checks run in order: a devicePath already handled, a missing protocol SN, an incomplete
     * identity, an identity already handled, and finally an already bound device. Only a device
     * that passes all five reaches the dialog.
     */
    suspend fun handleUsbDeviceAuthenticated(event: USBDeviceDiscoveryEvent.Authenticated) {
        AppLogger.d(
            TAG,
            "USB device authenticated: ${event.productName}, path=${event.devicePath}, " +
                "protocolSN=${event.serialNumber}, productCode=${event.productInternalCode}"
        )
        if (event.devicePath == usbDeviceManager.deviceSerial) {
            AppLogger.d(TAG, "Same USB device path already handled, skip dialog")
            return
        }
        // The protocol SN is looked up from the event's serialNumber; a null result ends the
        // handling with no dialog.
        val protocolSn = usbDeviceManager.queryProperty(event.serialNumber)
        if (protocolSn == null) {
            AppLogger.d(TAG, "USB identity has no protocol SN, skip dialog")
            return
        }
        // A blank or whitespace-only SN becomes null, so it never forms an identity.
        val sn = protocolSn.trim().takeIf { it.isNotEmpty() }
        val productCode = event.productInternalCode
        // The product code is trimmed and upper-cased before it is paired with the SN; for example
        // " ab12 " becomes "AB12". If the SN or the code is missing or blank, identity is null and
        // the method returns quietly.
        val identity = if (sn != null && productCode != null) {
            productCode.trim().uppercase().takeIf { it.isNotEmpty() }?.let { USBDeviceIdentity(sn, it) }
        } else {
            null
        }
        if (identity == null) {
            return
        }
        // For the same device seen at a new path, only the stored path is updated, so the next
        // event at that path is caught by the first check.
        if (identity == usbDeviceManager.connectionMonitor) {
            AppLogger.d(TAG, "Same device identity already handled ($identity), update path and skip")
            usbDeviceManager.deviceSerial = event.devicePath
            return
        }
        // The path, SN and identity are recorded before the bound-device check. A device that
        // turns out to be bound is therefore still marked as handled, and a repeat event for it
        // stops at the earlier checks.
        usbDeviceManager.deviceSerial = event.devicePath
        usbDeviceManager.cachedSerialNo = protocolSn
        usbDeviceManager.connectionMonitor = identity
        // findExistingDevice runs on the IO dispatcher, and this function resumes on its caller's
        // context once it returns.
        val existingDevice = withContext(Dispatchers.IO) {
            findExistingDevice(UsbDeviceIdentity(identity.getSerialNumber(), identity.productInternalCode))
        }
        if (existingDevice != null) {
            AppLogger.d(TAG, "USB device already bound (identity=$identity), skip dialog")
            return
        }
        showUsbDeviceFoundDialog(event, protocolSn)
    }

    /**
     * Shows a dialog only while the activity is RESUMED, no USB dialog is open, the product code
     * is non-blank, the product is configured and its model is a supported power-bank type, and no
     * app upgrade is required.
     */
    private fun showUsbDeviceFoundDialog(event: USBDeviceDiscoveryEvent.Authenticated, protocolSn: String) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AppLogger.d(TAG, "showUsbDeviceFoundDialog: not in RESUMED state, skip")
            return
        }
        if (usbDialogShowing) {
            AppLogger.d(TAG, "showUsbDeviceFoundDialog: dialog already showing, skip")
            return
        }
        val productCode = event.productInternalCode?.trim()?.takeIf { it.isNotEmpty() }
        if (productCode == null) {
            AppLogger.d(TAG, "showUsbDeviceFoundDialog: productInternalCode is null/blank, skip dialog")
            return
        }
        val repository = GlobalContext.get().get<ProductRepository>()
        // The repository is first queried with the trimmed code as given and then with its
        // upper-case form, so either spelling stored in the repository is found.
        val item = repository.findProductBySerialNo(productCode)
            ?: repository.findProductBySerialNo(productCode.uppercase())
        val model = PowerBankModel.PowerBankModelLookup.findByName(productCode)
        // Both conditions are needed: a configured product and a model found in allTypes. Failing
        // either one is logged with both flags and skips the dialog.
        if (item == null || model !in PowerBankModel.PowerBankType.allTypes) {
            AppLogger.d(
                TAG,
                "showUsbDeviceFoundDialog: unsupported product, code=$productCode" +
                    ", productConfigured=${item != null}, usbModelSupported=${model in PowerBankModel.PowerBankType.allTypes}" +
                    ", skip dialog"
            )
            return
        }
        if (isAppUpgradeRequired(productCode)) {
            AppLogger.d(TAG, "showUsbDeviceFoundDialog: skip because App upgrade is required")
            return
        }
        // A blank configured name falls back to the product name from the USB event; a blank image
        // becomes null.
        val name = item.name.takeIf { it.isNotBlank() } ?: event.productName
        val image = item.image.takeIf { it.isNotBlank() }
        // Set before the dialog is shown, so a second event arriving while the dialog is up is
        // rejected by the check above.
        usbDialogShowing = true
        showUsbDeviceFoundDialog(
            name,
            image,
            {
                // Confirming clears the flag first and then adds the device and navigates in a
                // lifecycle-scoped coroutine, using the protocol SN and the trimmed product code.
                usbDialogShowing = false
                lifecycleScope.launchCoroutine { addUsbDeviceAndNavigate(protocolSn, productCode, name) }
            },
            { ScanDeviceAction(this, 1).invoke() }
        )
    }

    /** Applies the subtitle, title and reset-search visibility for the current scan state. */
    fun updateSheetContent(showSubtitle: Boolean) {
        // The subtitle accepts taps only while it is being shown, whatever the scan state.
        binding.tvScanSubtitle.isClickable = showSubtitle
        when (viewModel.uiState.value.scanState) {
            ScanUiState.Scanning -> {
                // While scanning with no results, the expanded content and the subtitle stay fully
                // opaque whatever showSubtitle is, and the method returns before the found-device
                // subtitle is applied.
                if (viewModel.uiState.value.devices.isEmpty()) {
                    binding.expandedContent.alpha = 1.0f
                    binding.tvScanSubtitle.alpha = 1.0f
                    binding.ivResetSearch.alpha = 0.0f
                    binding.tvResetSearch.alpha = 0.0f
                    binding.ivResetSearch.isClickable = false
                    binding.tvResetSearch.isClickable = false
                    binding.tvScanSubtitle.movementMethod = null
                    titleBar.setTitle(getString(R.string.str100000000000080))
                    binding.tvScanSubtitle.text = getString(R.string.str100000000000001)
                    return
                }
                // With results, showSubtitle switches between the two views: true hides
                // expandedContent and shows the subtitle, false does the reverse.
                binding.expandedContent.alpha = if (showSubtitle) 0.0f else 1.0f
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
                titleBar.setTitle(getString(R.string.str100000000000000))
                applyFoundDeviceSubtitle()
            }
            ScanUiState.NoPermission -> {
                val text = getString(R.string.str120000000000108)
                val link = getString(R.string.str100000000000055)
                val builder = SpannableStringBuilder(text)
                // The link text is found inside the message. If it is missing, indexOf returns -1
                // and the plain text is shown with no clickable span. For example, a link of 8
                // characters found at index 5 gives a span from 5 to 13.
                val start = text.indexOf(link)
                if (start >= 0) {
                    val end = link.length + start
                    builder.setSpan(ScanHelpLinkSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                binding.tvScanSubtitle.text = builder
                // LinkMovementMethod is what makes the ClickableSpan receive taps, and the
                // transparent highlight stops the tapped text from being tinted.
                binding.tvScanSubtitle.movementMethod = LinkMovementMethod.getInstance()
                binding.tvScanSubtitle.highlightColor = Color.TRANSPARENT
                titleBar.setTitle(getString(R.string.str100000000000080))
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
            }
            // The movement method is cleared so the plain unsupported-BLE text has no leftover
            // link handling from an earlier state.
            ScanUiState.BleUnsupported -> {
                binding.tvScanSubtitle.movementMethod = null
                titleBar.setTitle(getString(R.string.str100000000000080))
                binding.tvScanSubtitle.movementMethod = null
                binding.tvScanSubtitle.setText(R.string.str100000000000256)
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
            }
            ScanUiState.NoLocationPermission -> {
                val text = getString(R.string.str120000000000008)
                val link = getString(R.string.str100000000000055)
                val builder = SpannableStringBuilder(text)
                val start = text.indexOf(link)
                if (start >= 0) {
                    val end = link.length + start
                    builder.setSpan(ScanSettingsLinkSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                binding.tvScanSubtitle.text = builder
                binding.tvScanSubtitle.movementMethod = LinkMovementMethod.getInstance()
                binding.tvScanSubtitle.highlightColor = Color.TRANSPARENT
                titleBar.setTitle(getString(R.string.str100000000000080))
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
            }
            ScanUiState.LocationServiceOff -> {
                val text = getString(R.string.str100000000000240)
                val link = getString(R.string.str100000000000055)
                val builder = SpannableStringBuilder(text)
                val start = text.indexOf(link)
                if (start >= 0) {
                    val end = link.length + start
                    builder.setSpan(LocationSettingsLinkSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                binding.tvScanSubtitle.text = builder
                binding.tvScanSubtitle.movementMethod = LinkMovementMethod.getInstance()
                binding.tvScanSubtitle.highlightColor = Color.TRANSPARENT
                titleBar.setTitle(getString(R.string.str100000000000080))
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
            }
            // Bluetooth off is the only state here that sets this different title resource.
            ScanUiState.BluetoothOff -> {
                binding.tvScanSubtitle.movementMethod = null
                titleBar.setTitle(getString(R.string.str100000000000165))
                binding.tvScanSubtitle.text = getString(R.string.str100000000000002)
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
            }
            // After a finished scan, the reset-search icon and label are visible and tappable only
            // while the subtitle is hidden, the reverse of the subtitle itself.
            ScanUiState.ScanFinished -> {
                titleBar.setTitle(getString(R.string.str100000000000000))
                applyFoundDeviceSubtitle()
                binding.expandedContent.alpha = if (showSubtitle) 0.0f else 1.0f
                binding.tvScanSubtitle.alpha = if (showSubtitle) 1.0f else 0.0f
                binding.ivResetSearch.alpha = if (showSubtitle) 0.0f else 1.0f
                binding.tvResetSearch.alpha = if (showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.isClickable = !showSubtitle
                binding.tvResetSearch.isClickable = !showSubtitle
            }
            else -> {
                binding.ivResetSearch.alpha = 0.0f
                binding.tvResetSearch.alpha = 0.0f
                binding.tvScanSubtitle.alpha = if (!showSubtitle) 0.0f else 1.0f
                binding.ivResetSearch.isClickable = false
                binding.tvResetSearch.isClickable = false
            }
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        titleBar.setTitleBarColorInt(getColor(R.color.color_trans))
        titleBar.setTitleBarContentColorInt(getColor(R.color.color_font_primary))
        titleBar.setTitle(getString(R.string.str100000000000080))
        titleBar.setRightFirstIconRes(R.drawable.ic_uikit_help)
        titleBar.setOnRightFirstClickListener(ScanDeviceSecondaryClickListener(this, 0))
        // Scan results use a two-column grid with equal horizontal and vertical spacing.
        binding.rvScanDevice.layoutManager = GridLayoutManager(this, 2)
        binding.rvScanDevice.addItemDecoration(
            SpacingDecoration(
                resources.getDimensionPixelSize(R.dimen.dp_11),
                resources.getDimensionPixelSize(R.dimen.dp_11)
            )
        )
        binding.rvScanDevice.adapter = scanDeviceAdapter
        binding.rvProductGroupList.layoutManager = LinearLayoutManager(this)
        binding.rvProductGroupList.addItemDecoration(SpacingDecoration(0, resources.getDimensionPixelSize(R.dimen.dp_16)))
        binding.rvProductGroupList.adapter = productGroupAdapter
        binding.rvProductItemList.layoutManager = LinearLayoutManager(this)
        binding.rvProductItemList.addItemDecoration(SpacingDecoration(0, resources.getDimensionPixelSize(R.dimen.dp_8)))
        binding.rvProductItemList.adapter = productItemAdapter
        // The sheet cannot be hidden and starts collapsed; the peek height is set afterwards, once
        // the views have been measured.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Posted because the heights are zero before the first layout. Peek height is the sheet
        // height minus clContent's height, for example 800 - 500 = 300 px.
        binding.bottomSheet.post {
            bottomSheetBehavior.setPeekHeight(binding.bottomSheet.height - binding.clContent.height)
        }
        // Any layout change of the subtitle or clContent recomputes the same difference, so the
        // collapsed sheet follows content that grows or shrinks.
        val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            bottomSheetBehavior.setPeekHeight(binding.bottomSheet.height - binding.clContent.height)
        }
        binding.tvScanSubtitle.addOnLayoutChangeListener(layoutChangeListener)
        binding.clContent.addOnLayoutChangeListener(layoutChangeListener)
        bottomSheetBehavior.addBottomSheetCallback(ScanSheetCallback(this))
        binding.ivResetSearch.setOnClickListener(ScanDeviceClickListener(this, 1))
        binding.tvResetSearch.setOnClickListener(ScanDeviceClickListener(this, 1))
        binding.layoutAcquireEmpty.btnRetry.setOnClickListener(OwnerClickListener(this, 0))
        // Starts the refresh animation, which calls the refresh listener set in onCreate; this
        // relies on onCreate running before initContent.
        binding.refreshLayout.autoRefresh()
    }

    /** Sets the subtitle with a link that collapses the bottom sheet, followed by an arrow icon. */
    fun applyFoundDeviceSubtitle() {
        val link = getString(R.string.str100000000000089)
        val prefix = getString(R.string.str100000000000088)
        val builder = SpannableStringBuilder()
        builder.append(prefix)
        builder.append(link)
        // The clickable span covers only the link part, from prefix.length to prefix.length +
        // link.length; an empty link leaves no span.
        if (link.isNotEmpty()) {
            val start = prefix.length
            val end = link.length + start
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link is drawn green and underlined on top of the default link style from
                    // super.
                    ds.color = getColor(R.color.bg_green)
                    ds.isUnderlineText = true
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val drawable = getDrawable(R.drawable.ic_arrow_down_green)
        if (drawable != null) {
            // The arrow is scaled to 16 dp in pixels; at a density of 2.75 that is 44 px square.
            val size = (16 * resources.displayMetrics.density).toInt()
            drawable.setBounds(0, 0, size, size)
            // A space is appended as the character the ImageSpan replaces, so the icon comes after
            // the link text.
            builder.append(" ")
            builder.setSpan(
                ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                builder.length - 1,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvScanSubtitle.text = builder
        binding.tvScanSubtitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvScanSubtitle.highlightColor = Color.TRANSPARENT
    }

    /**
     * On Android 12 and above, the Bluetooth permission is checked for real, while location
     * permission and location service are both reported as on. Below 12, Bluetooth permission is
     * reported as granted and location permission and service are checked.
     */
    fun refreshPermissionState() {
        if (SystemChecks.isAndroid12OrAbove()) {
            viewModel.onChangeBlePermission(PermissionCheck.hasBlePermission(this), lifecycle.currentState)
            viewModel.onChangeLocationPermission(true, lifecycle.currentState)
        } else {
            viewModel.onChangeBlePermission(true, lifecycle.currentState)
            val permissions = PermissionCompat.resolve(Permission.Location, Build.VERSION.SDK_INT).permissions
            // Location counts as granted when the resolved list is empty or when any one of its
            // permissions is granted, so granting only one of them is enough.
            val granted = permissions.isEmpty() || permissions.any {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }
            viewModel.onChangeLocationPermission(granted, lifecycle.currentState)
        }
        if (!SystemChecks.isAndroid12OrAbove()) {
            viewModel.onChangeLocationServiceEnabled(locationHelper.isLocationEnabled(), lifecycle.currentState)
            return
        }
        viewModel.onChangeLocationServiceEnabled(true, lifecycle.currentState)
    }

    fun requestBluetoothPermissionWithResult() {
        // The result is not used: refreshPermissionState reads the actual permission state again.
        lifecycleScope.launchCoroutine { BluetoothPermissionWithResult(this@ScanDeviceActivity) { refreshPermissionState() }() }
    }

    /**
     * Only UpgradeRequirement.REQUIRED blocks the USB dialog; any other result from checkUpgrade
     * lets it through.
     */
    private fun isAppUpgradeRequired(productCode: String): Boolean =
        VersionRules.checkUpgrade(productCode, GlobalContext.get().get<ProductRepository>()) ==
            UpgradeRequirement.REQUIRED

    fun handleHelpLinkClick(v: View) {
        AppRoute.Help.navigate()
    }

    /**
     * Restarts the scan and collapses the sheet back to its peek height.
     */
    fun handleRefreshClick(v: View) {
        viewModel.startScan()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun handleScanRetryClick(v: View) {
        binding.refreshLayout.autoRefresh()
    }

    /**
     * Playback starts or stops together with the visibility, so a hidden animation does not keep
     * running.
     */
    fun showScanAnimation(show: Boolean) {
        binding.layoutScanAnimation.root.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            binding.layoutScanAnimation.ivScanDevice.playAnimation()
            return
        }
        binding.layoutScanAnimation.ivScanDevice.cancelAnimation()
    }

    /**
     * With a null linkText, the whole text is shown without a clickable keyword, but the link
     * movement method is still installed.
     */
    fun setTipLinkText(text: String, linkText: String?, onClick: () -> Unit) {
        val spannable = SpannableString(text)
        if (linkText != null) {
            BaseActivity.setClickableKeyword(
                text,
                spannable,
                getColor(R.color.bg_green),
                linkText,
                true,
                onClick
            )
        }
        tipBinding.tipMessage.text = spannable
        tipBinding.tipMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Permission is requested at creation; once the request returns, the callback calls
        // refreshPermissionState to read the actual result.
        requestBluetoothPermissionWithResult()
        val bleManager = BleManager.Holder.instance
        // BLE support is read from the system feature flag before any scan starts, so an
        // unsupported device gets its state from the start.
        viewModel.onChangeBleSupport(
            bleManager.context.applicationContext.packageManager.hasSystemFeature("android.hardware.bluetooth_le"),
            lifecycle.currentState
        )
        viewModel.onChangeBleEnabled(bleManager.isBluetoothEnabled(), lifecycle.currentState)
        bluetoothChangedObserver = BluetoothChangedObserver(this) { enabled -> ScanStateObserver(this, 1).invoke(enabled) }
        lifecycleScope.launchCoroutine { bluetoothChangedObserver.autoRegisterBleReceiver() }
        locationHelper = LocationHelper(this)
        // The location listener is only installed below Android 12, which matches
        // refreshPermissionState treating location service as on from 12 upward.
        if (!SystemChecks.isAndroid12OrAbove()) {
            viewModel.onChangeLocationServiceEnabled(locationHelper.isLocationEnabled(), lifecycle.currentState)
            locationHelper.setChangeListener { enabled ->
                viewModel.onChangeLocationServiceEnabled(enabled, lifecycle.currentState)
            }
        }
        binding.refreshLayout.setOnRefreshListener(OnRefreshListener { ScanMarketOrStartAction(this, 1).invoke() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationHelper is set in onCreate, so this call requires onCreate to have finished.
        locationHelper.removeChangeListener()
    }

    /**
     * Permission state is refreshed before startScan, so the view model sees any permission
     * granted in settings while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        refreshPermissionState()
        viewModel.startScan()
        viewModel.refreshProductInfo()
        usbDeviceManager.autoDiscoveryEnabled = true
        // A leftover dialog is dismissed before the collector restarts, so a fresh event can open
        // a new one.
        cleanupStaleUsbDialog()
        startObservingUsbDiscovery()
    }

    /**
     * A restored dialog is dismissed when the manager holds any handled path, SN or identity.
     * dismissAllowingStateLoss avoids an error when state has already been saved, and the flag is
     * cleared so a later dialog is allowed.
     */
    private fun cleanupStaleUsbDialog() {
        val dialog = findUsbDeviceFoundDialog() ?: return
        val handledPath = usbDeviceManager.deviceSerial
        val handledSn = usbDeviceManager.cachedSerialNo
        val handledIdentity = usbDeviceManager.connectionMonitor
        if (handledPath != null || handledSn != null || handledIdentity != null) {
            AppLogger.d(
                TAG,
                "cleanupStaleUsbDialog: removing stale dialog, handledPath=$handledPath, handledSN=$handledSn"
            )
            dialog.dismissAllowingStateLoss()
            usbDialogShowing = false
        }
    }

    private fun startObservingUsbDiscovery() {
        // The earlier collector is cancelled first so repeated resumes never leave two collectors
        // delivering the same events.
        usbObservationJob?.cancel()
        usbObservationJob = lifecycleScope.launchCoroutine { collectUsbDiscovery() }
        // loadUsbDiscoverySerial runs in its own coroutine that is not stored in
        // usbObservationJob, so onStop does not cancel it.
        lifecycleScope.launchCoroutine { loadUsbDiscoverySerial() }
    }

    override fun onStop() {
        super.onStop()
        // Scanning and USB collection stop whenever the screen is hidden; onResume starts both
        // again.
        viewModel.stopScan()
        usbObservationJob?.cancel()
        usbObservationJob = null
    }

    fun showTipDialog() {
        // The dialog cannot be cancelled, so the user has to press one of its buttons.
        val dialog = CommonDialogFragment.create(
            titleRes = R.string.str100000000000007,
            contentRes = R.string.str100000000000292,
            primaryTextRes = R.string.str100000000000008,
            secondaryTextRes = R.string.str100000000000037,
            cancelable = false
        )
        // Confirming asks for the Bluetooth permission again through the same flow used in
        // onCreate.
        dialog.show(supportFragmentManager, viewLifecycleOwner = this) { onConfirm = { requestBluetoothPermissionWithResult() } }
    }

    companion object {
        private const val TAG = "ScanDeviceActivity"
    }
}
