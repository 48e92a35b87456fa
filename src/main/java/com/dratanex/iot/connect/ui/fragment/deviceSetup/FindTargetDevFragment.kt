/*
 * Drives the device-search step of BLE device setup: it reports Bluetooth permission, location
 * permission and location-service state to the shared viewModel, then renders whatever findState
 * the viewModel's uiState emits. initView builds the two-column device grid and wires the refresh
 * controls and location listener. initObserver maps each distinct findState to a page title and
 * one of eight views. onResume re-runs the permission checks so returns from system dialogs or
 * settings are picked up, onPause stops the search, and onDestroyView drops the location listener
 * registered in initView, so initView must run first.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.common.ext.collectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.common.utils.LocationHelper
import com.dratanex.common.utils.SystemChecks
import com.dratanex.commonui.utils.Permission
import com.dratanex.commonui.utils.requestPermissions
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.BleScanDeviceAdapter
import com.dratanex.iot.connect.base.BaseAdapter
import com.dratanex.iot.connect.viewModel.FindScreenState
import com.dratanex.permission.PermissionCheck
import com.dratanex.permission.PermissionCompat
import databinding.FragmentFindTargetDevBinding
import decoration.SpacingDecoration
import logging.AppLogger

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class FindTargetDevFragment : BaseBleDeviceSetupFragment<FragmentFindTargetDevBinding>() {

    /**
     * Created in initView; the show methods reach it through ?. and push the current device list
     * with setItems.
     */
    private var adapter: BleScanDeviceAdapter? = null
    /**
     * Set in initView and read by checkBlePermission, toOpenLocationService and onDestroyView,
     * which all rely on initView having already run.
     */
    private lateinit var locationHelper: LocationHelper

    /**
     * Launched only by toOpenBluetooth, with the enable-Bluetooth request intent.
     */
    private val enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Bluetooth state is checked again in onResume
    }

    /**
     * Pushes three flags into the viewModel, which derives the screen state from them. On Android
     * 12 and above the BLE flag comes from PermissionCheck and the location-permission flag is
     * forced true; below 12 the BLE flag is forced true and the location flag comes from the
     * resolved permission group. Location service is read only on Android 11 and above and counts
     * as on below that.
     */
    private fun checkBlePermission() {
        if (SystemChecks.isAndroid12OrAbove()) {
            viewModel.onFindBlePermissionChanged(PermissionCheck.hasBlePermission(requireContext()))
            viewModel.onFindLocationPermissionChanged(true)
        } else {
            viewModel.onFindBlePermissionChanged(true)
            val context = requireContext()
            // Resolves the Ble permission group for the running SDK level; an empty result counts
            // as granted.
            val permissions = PermissionCompat.resolve(Permission.Ble, Build.VERSION.SDK_INT).permissions
            // Any one granted permission of the group is enough
            val ble = permissions.isEmpty() || permissions.any {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            // Below Android 12 the Ble group result decides the location-permission flag, not the
            // BLE flag.
            viewModel.onFindLocationPermissionChanged(ble)
        }
        if (SystemChecks.isAndroid11OrAbove()) {
            viewModel.onFindLocationServiceEnabledChanged(locationHelper.isLocationEnabled())
        } else {
            viewModel.onFindLocationServiceEnabledChanged(true)
        }
    }

    /**
     * Asks for Bluetooth and Location together inside a coroutine tied to the fragment's
     * lifecycle, then re-reads every flag once the request call returns, so the tip view updates
     * without waiting for onResume.
     */
    private fun requestBlePermission() {
        lifecycleScope.launchCoroutine {
            requireActivity().requestPermissions(
                arrayOf(Permission.Bluetooth, Permission.Location)
            )
            checkBlePermission()
        }
    }

    override fun initView() {
        AppLogger.i("FindTargetDevFragment", "initView")
        // Must exist before checkBlePermission runs in onResume and before onDestroyView removes
        // its listener.
        locationHelper = LocationHelper(requireContext())
        
        // Below Android 11 no listener is registered, and checkBlePermission reports the location
        // service as on.
        if (SystemChecks.isAndroid11OrAbove()) {
            viewModel.onFindLocationServiceEnabledChanged(locationHelper.isLocationEnabled())
            @Suppress("UNCHECKED_CAST")
            locationHelper.setChangeListener(ResultCallback(this, 1) as (Boolean) -> Unit)
        }
        
        adapter = BleScanDeviceAdapter(requireContext())
        val layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvDevices.layoutManager = layoutManager
        binding.rvDevices.adapter = adapter
        // 11 dp in pixels, rounded to nearest by adding 0.5 before truncating: at density 2.75,
        // 30.25 + 0.5 = 30.75 gives 30 px; at 3.0, 33.5 gives 33 px. The same value is passed for
        // both decoration arguments.
        val spacing = (11 * binding.rvDevices.context.resources.displayMetrics.density + 0.5f).toInt()
        binding.rvDevices.addItemDecoration(SpacingDecoration(spacing, spacing))
        
        adapter?.itemClickListener = FindTargetDevItemClickListener(this)
        
        // The text refresh, the icon refresh and the empty-result action button all restart the
        // search the same way.
        binding.tvRefresh.setOnClickListener {
            viewModel.retryFind()
        }
        binding.ivRefresh.setOnClickListener {
            viewModel.retryFind()
        }
        binding.layoutEmptyResult.actionButton.setOnClickListener {
            viewModel.retryFind()
        }
    }

    override fun initObserver() {
        // distinctUntilChanged re-renders only when findState itself changes, so updates to other
        // parts of uiState do not rebuild the views or restart the animation.
        collectInLifecycle(viewModel.uiState.map { it.findState }.distinctUntilChanged()) { findState ->
            AppLogger.i("FindTargetDevFragment", "FindState: screenState=${findState.screenState}, devices=${findState.deviceList.size}")
            // The when is an expression with no else, so it must cover every FindScreenState; a
            // new state will not compile until it gets a title here. All blocked states share the
            // Idle and scanning title, and only ScanFound and ScanEmpty change it.
            setPageTitle(
                getString(
                    when(findState.screenState) {
                        FindScreenState.NoPermission, FindScreenState.NoLocationPermission, FindScreenState.LocationServiceOff, FindScreenState.BleOff -> R.string.str100000000000080
                        FindScreenState.Idle, FindScreenState.ScanningWithDevices -> R.string.str100000000000080
                        FindScreenState.ScanFound -> R.string.str100000000000000
                        FindScreenState.ScanEmpty -> R.string.str100000000000165
                    }
                )
            )
            updateHelpButton(showHelpButton = true)
            
            // Each branch switches stateLayout to one child and also resets the refresh, tip and
            // animation views, because those views are shared by all states.
            when (findState.screenState) {
                FindScreenState.Idle -> showScanningView()
                FindScreenState.ScanningWithDevices -> showScanningWithDevicesView(findState.deviceList)
                FindScreenState.ScanFound -> showScanFoundView(findState.deviceList)
                FindScreenState.ScanEmpty -> showScanEmptyView()
                FindScreenState.BleOff -> showBleOffView()
                FindScreenState.NoPermission -> showNoPermissionView()
                FindScreenState.NoLocationPermission -> showNoLocationPermissionView()
                FindScreenState.LocationServiceOff -> showLocationServiceOffView()
            }
        }
    }

    /**
     * Runs on every return to the fragment, including after the enable-Bluetooth prompt,
     * permission prompts or location settings, so the viewModel sees current flags.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.i("FindTargetDevFragment", "onResume: checkBlePermission")
        checkBlePermission()
    }

    override fun onPause() {
        super.onPause()
        binding.ivScanning.cancelAnimation()
        AppLogger.i("FindTargetDevFragment", "onPause: stopFind, isChangingConfigurations=${requireActivity().isChangingConfigurations}")
        // stopFind receives whether the activity is being recreated for a configuration change,
        // such as rotation.
        viewModel.stopFind(requireActivity().isChangingConfigurations)
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFindTargetDevBinding {
        return FragmentFindTargetDevBinding.inflate(inflater, container, false)
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView, so the location listener no longer reaches this
        // fragment once its views are gone.
        locationHelper.removeChangeListener()
        super.onDestroyView()
    }

    /**
     * Only Idle plays the scanning animation; every other view cancels it.
     */
    private fun showScanningView() {
        AppLogger.i("FindTargetDevFragment", "showScanningView")
        binding.stateLayout.selectStateOf(binding.ivScanning)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivScanning.playAnimation()
    }
    
    private fun showScanningWithDevicesView(devices: List<BleScanDevice>) {
        AppLogger.i("FindTargetDevFragment", "showScanningWithDevicesView: count=${devices.size}")
        binding.stateLayout.selectStateOf(binding.rvDevices)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivScanning.cancelAnimation()
        adapter?.setItems(devices)
    }
    
    private fun showScanFoundView(devices: List<BleScanDevice>) {
        AppLogger.i("FindTargetDevFragment", "showScanFoundView: count=${devices.size}")
        
        binding.stateLayout.selectStateOf(binding.rvDevices)
        // ScanFound is the only state that shows the refresh controls.
        binding.tvRefresh.visibility = View.VISIBLE
        binding.ivRefresh.visibility = View.VISIBLE
        binding.ivScanning.cancelAnimation()
        adapter?.setItems(devices)
    }
    
    private fun showScanEmptyView() {
        AppLogger.i("FindTargetDevFragment", "showScanEmptyView")
        
        binding.stateLayout.selectStateOf(binding.layoutEmptyResult.root)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivScanning.cancelAnimation()
    }
    
    private fun showBleOffView() {
        AppLogger.i("FindTargetDevFragment", "showBleOffView")
        binding.stateLayout.selectStateOf(binding.tipContainer)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        // BleOff is the only tip that shows the icon and hides the action text; tapping anywhere
        // on the tip container opens the Bluetooth prompt instead.
        binding.ivTip.visibility = View.VISIBLE
        binding.tvTip.setText(R.string.str100000000000256)
        binding.tvTipAction.visibility = View.GONE
        binding.tipContainer.setOnClickListener {
            toOpenBluetooth()
        }
        binding.ivScanning.cancelAnimation()
    }
    
    private fun showNoPermissionView() {
        AppLogger.i("FindTargetDevFragment", "showNoPermissionView")
        binding.stateLayout.selectStateOf(binding.tipContainer)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivTip.visibility = View.GONE
        binding.tvTip.setText(R.string.str100000000000090)
        binding.tvTipAction.visibility = View.VISIBLE
        binding.tvTipAction.setText(R.string.str100000000000055)
        binding.tvTipAction.setOnClickListener {
            requestBlePermission()
        }
        // Clears the listener left by the BleOff view, since tipContainer is reused across states;
        // setOnClickListener marks a view clickable even with null, so clickable is reset on the
        // next line.
        binding.tipContainer.setOnClickListener(null)
        binding.tipContainer.isClickable = false
        binding.ivScanning.cancelAnimation()
    }
    
    private fun showNoLocationPermissionView() {
        AppLogger.i("FindTargetDevFragment", "showNoLocationPermissionView")
        binding.stateLayout.selectStateOf(binding.tipContainer)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivTip.visibility = View.GONE
        binding.tvTip.setText(R.string.str120000000000029)
        binding.tvTipAction.visibility = View.VISIBLE
        binding.tvTipAction.setText(R.string.str100000000000055)
        binding.tvTipAction.setOnClickListener {
            requestBlePermission()
        }
        binding.tipContainer.setOnClickListener(null)
        binding.tipContainer.isClickable = false
        binding.ivScanning.cancelAnimation()
    }
    
    private fun showLocationServiceOffView() {
        AppLogger.i("FindTargetDevFragment", "showLocationServiceOffView")
        binding.stateLayout.selectStateOf(binding.tipContainer)
        binding.tvRefresh.visibility = View.GONE
        binding.ivRefresh.visibility = View.GONE
        binding.ivTip.visibility = View.GONE
        binding.tvTip.setText(R.string.str120000000000109)
        binding.tvTipAction.visibility = View.VISIBLE
        binding.tvTipAction.setText(R.string.str100000000000055)
        // Unlike the two permission tips, this action does not request permissions; it uses
        // ConfigClickListener kind 0.
        binding.tvTipAction.setOnClickListener(ConfigClickListener(this, 0))
        binding.tipContainer.setOnClickListener(null)
        binding.tipContainer.isClickable = false
        binding.ivScanning.cancelAnimation()
    }

    /**
     * Forwards the tapped device to the viewModel; the fragment itself does nothing further with
     * the selection.
     */
    private fun onDeviceItemClick(item: BleScanDevice) {
        AppLogger.i("FindTargetDevFragment", "onItemClick: ${item.name}")
        viewModel.onFindDeviceSelected(item)
    }

    companion object {
        /** The location-service tip's action (ConfigClickListener kind 0): the location settings. */
        @JvmStatic
        fun onOpenSettingsClick(fragment: FindTargetDevFragment, view: View) {
            fragment.toOpenLocationService()
        }

        /** FragmentClickListener kind 1: back, as the page frame's back arrow. */
        @JvmStatic
        fun onBackClick(fragment: FindTargetDevFragment, view: View) {
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun toOpenLocationService() {
        locationHelper.openLocationSettings(requireContext())
    }

    /**
     * Starts the system enable-Bluetooth request through the launcher; any exception from building
     * or launching it is logged and the BleOff tip stays on screen.
     */
    private fun toOpenBluetooth() {
        try {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(intent)
        } catch (e: Exception) {
            AppLogger.e("FindTargetDevFragment", "toOpenBluetooth: error=${e.message}", e)
        }
    }
}
