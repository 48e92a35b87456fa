/*
 * Runs a BLE scan for the product named in the "localDeviceName" argument and turns each state the
 * shared view model emits into one of four views: a tip with an action button, the device grid,
 * the empty result or the scanning indicator. onResume re-reads the BLE permission and whether
 * Bluetooth is on, then starts a scan if none is running. A Bluetooth broadcast observer, started
 * with the view, reports later on/off changes. Device taps go to the adapter's click listener;
 * setup of another product goes through deviceCallback, which opens BleDeviceSetupActivity and
 * asks the host to finish, and bindLauncher finishes the host on RESULT_OK. The host must set
 * scanActivity before the view is created, or the title icons are never set and requests to finish
 * are dropped.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import ble.manager.BleManager
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.requestPermissions
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.BleScanDeviceAdapter
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.permission.PermissionCheck
import com.dratanex.uikit.dialog.CommonDialogFragment
import databinding.FragmentFindTargetDevBinding
import logging.AppLogger
import navigation.navigate
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import route.AppRoute

/**
 * ScanTargetDevActivity's scan page ("scan_target_dev"): a BLE scan for devices of the product the user
 * picked (argument "localDeviceName"), shown on the find page's layout; a tapped device goes through
 * [ScanTargetItemClickListener] (a PB610 to PB610BindActivity, another product to its setup). Written
 * from its callers: the activity, ScanTargetItemClickListener, ScanStateObserver, ScanTargetClickListener,
 * OwnerClickListener, OwnerClickListener2 and ScanTargetAction.
 */
class ScanTargetDevFragment : Fragment() {

    /** What a tapped device of another product does. */
    fun interface DeviceCallback {
        /**
         * Being a fun interface, it can be written as a lambda, as deviceCallback does.
         */
        fun onDeviceClick(device: BleScanDevice)
    }

    /**
     * Cleared in onDetach, so any call made through it after detach does nothing.
     */
    var scanActivity: ScanTargetDevActivity? = null
    /**
     * Comes from the host activity's scope, so scan state and the device list outlive a rebuilt
     * view.
     */
    private val viewModel: ScanTargetDevViewModel by activityViewModel()
    /**
     * Non-null only from onCreateView to onDestroyView.
     */
    private var binding: FragmentFindTargetDevBinding? = null

    /** The picked product's name. */
    val productName: String? get() = arguments?.getString("localDeviceName")

    /** The bind page; once it has opened the bound device, this screen closes. */
    val bindLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) scanActivity?.onRequestFinishActivity()
    }

    /**
     * The result is ignored; on return onResume runs and re-reads whether Bluetooth is on.
     */
    private val enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    /**
     * Each call makes a new callback: setup opens with the device and a second argument of 0, then
     * the host is asked to finish.
     */
    fun deviceCallback() = DeviceCallback { device ->
        BleDeviceSetupActivity.start(device, 0)
        scanActivity?.onRequestFinishActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentFindTargetDevBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Guards against a view created without this fragment's binding.
        val binding = binding ?: return
        // Local adapter, captured by the state collector below, which feeds it new lists.
        val adapter = BleScanDeviceAdapter(requireContext())
        adapter.itemClickListener = ScanTargetItemClickListener(this)
        binding.rvDevices.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvDevices.adapter = adapter
        // The refresh text, the refresh icon and the empty result's button share one listener
        // kind, 1.
        binding.tvRefresh.setOnClickListener(OwnerClickListener2(this, 1))
        binding.ivRefresh.setOnClickListener(OwnerClickListener2(this, 1))
        binding.layoutEmptyResult.actionButton.setOnClickListener(OwnerClickListener2(this, 1))
        // With no host set yet, the title keeps its icons and back action.
        scanActivity?.getTitleLayout()?.let { title ->
            title.setRightFirstIconRes(R.drawable.ic_uikit_help)
            title.setOnRightFirstClickListener(ScanTargetClickListener(this, 0))
            title.setRightSecondIconRes(R.drawable.ic_uikit_add)
            title.setOnRightSecondClickListener(ScanTargetClickListener(this, 1))
            title.setOnBackClickListener(OwnerClickListener(this, 1))
        }
        initBleObserver()
        // Tied to viewLifecycleOwner, so collection stops with the view and restarts with a new
        // one.
        viewModel.uiState.collectInLifecycle(viewLifecycleOwner) { state ->
            val tip = when {
                !state.hasBlePermission -> R.string.str100000000000090
                !state.isEnableBle -> R.string.str100000000000002
                else -> null
            }
            // Refresh is offered only while a list shows and no scan runs; the icon copies the
            // text's visibility.
            binding.tvRefresh.visibility = if (state.showDeviceList && !state.scanning) View.VISIBLE else View.GONE
            binding.ivRefresh.visibility = binding.tvRefresh.visibility
            // Order matters: a tip outranks the list, and a scan with no result yet falls to the
            // scanning indicator.
            when {
                tip != null -> {
                    binding.stateLayout.selectStateOf(binding.tipContainer)
                    binding.tvTip.setText(tip)
                    binding.tvTipAction.setText(R.string.str100000000000055)
                    // Set again on every state, capturing that state's permission flag.
                    binding.tvTipAction.setOnClickListener {
                        if (!state.hasBlePermission) requestBlePermission() else enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    }
                }
                state.showDeviceList -> {
                    binding.stateLayout.selectStateOf(binding.rvDevices)
                    adapter.setItems(state.deviceList)
                }
                state.isEmptyResult() -> binding.stateLayout.selectStateOf(binding.layoutEmptyResult.root)
                else -> binding.stateLayout.selectStateOf(binding.ivScanning)
            }
        }
    }

    private fun initBleObserver() {
        // Each change the observer reports goes to a new ScanStateObserver of kind 0.
        val observer = BluetoothChangedObserver(requireContext()) { ScanStateObserver(this, 0).invoke(it) }
        // Run in the view's lifecycle scope, so its coroutine is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launchCoroutine { observer.autoRegisterBleReceiver() }
    }

    /** Bluetooth switched on scans again; switched off, the scan stops. */
    fun onBleStateChanged(enabled: Boolean) {
        // The Bluetooth state is recorded before a scan is started or stopped.
        viewModel.onBleEnabledChanged(enabled)
        if (enabled) viewModel.startScan(productName) else viewModel.stopScan()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, for instance after returning from system settings.
        viewModel.onBlePermissionChanged(PermissionCheck.hasBlePermission(requireContext()))
        viewModel.onBleEnabledChanged(BleManager.Holder.instance.isBluetoothEnabled())
        // startScan is called here whatever the permission and Bluetooth flags say; a running scan
        // is not restarted.
        if (!viewModel.uiStateValue.scanning) viewModel.startScan(productName)
    }

    override fun onDestroyView() {
        // Dropping the binding keeps no views after the view is gone.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        scanActivity = null
        super.onDetach()
    }

    private fun requestBlePermission() {
        // The fragment's own scope, not the view's; after the request call, the permission is read
        // again and a scan starts whether or not it was granted.
        lifecycleScope.launchCoroutine {
            requireActivity().requestPermissions(arrayOf(Permission.Bluetooth, Permission.Location))
            viewModel.onBlePermissionChanged(PermissionCheck.hasBlePermission(requireContext()))
            viewModel.startScan(productName)
        }
    }

    /** A device the app cannot add (a newer app needed, or an unknown product): the upgrade dialog. */
    fun onDeviceBlocked() {
        AppLogger.log(TAG, "onDeviceBlocked")
        // Shown in the child fragment manager with the view's lifecycle; the dialog's action goes
        // to ScanTargetAction of kind 0.
        CommonDialogFragment.create(titleRes = R.string.aop_upgrade_title, contentRes = R.string.setup_fail_unsupported,
            primaryTextRes = R.string.aop_upgrade_update, secondaryTextRes = R.string.aop_upgrade_cancel)
            .show(childFragmentManager, viewLifecycleOwner = viewLifecycleOwner) { ScanTargetAction(this@ScanTargetDevFragment, 0).invoke(this) }
    }

    /** The dialog's confirm: the app's store page, else the configured download address. */
    fun openAppMarket() {
        try {
            // Throws ActivityNotFoundException when no app handles market: links.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")))
        } catch (e: ActivityNotFoundException) {
            AppLogger.logError("ScanTargetDevFragment", "App market not found", e)
            // A blank configured URL ends here with nothing opened.
            val url = GlobalContext.get().get<AppSettings>().updateFileUrl.takeIf { it.isNotBlank() } ?: return
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    companion object {
        private const val TAG = "ScanTargetDevFragment"

        /** The title's help icon: the add-device help page. */
        @JvmStatic
        fun handleHelpClick(fragment: ScanTargetDevFragment, v: View) {
            // Neither parameter is used.
            AppRoute.Help.navigate()
        }

        /** The title's add icon: the picked product's setup, which finds the device itself. */
        @JvmStatic
        fun handleManualAddClick(fragment: ScanTargetDevFragment, v: View) {
            // Without a product name the tap does nothing.
            val name = fragment.productName ?: return
            val product = GlobalContext.get().get<ProductRepository>().findProductByName(name)
            // The scan stops before the screen is left.
            fragment.viewModel.stopScan()
            // A placeholder device for the picked product goes through the same callback, so setup
            // opens and the host finishes.
            fragment.deviceCallback().onDeviceClick(BleScanDevice.DeviceTbd(name = name, productInfo = product))
        }

        @JvmStatic
        fun handleCloseClick(fragment: ScanTargetDevFragment, v: View) {
            // Does nothing once the host has been cleared.
            fragment.scanActivity?.onRequestFinishActivity()
        }

        @JvmStatic
        fun handleRescanClick(fragment: ScanTargetDevFragment, v: View) {
            // Rescans with the same product filter as onResume.
            fragment.viewModel.startScan(fragment.productName)
        }
    }
}
