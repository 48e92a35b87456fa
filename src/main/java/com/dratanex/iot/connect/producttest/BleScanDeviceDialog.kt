/*
 * Bottom dialog that renders a scan state held in a MutableStateFlow as one of three panels
 * (scanning, empty, or device list) and fills the list. onInitView creates the adapter and wires
 * the close and cancel handlers. onSetupFinished collects the flow and, on each emission, toggles
 * the panels and replaces the adapter's rows. Because deviceAdapter is lateinit and read inside
 * the collector, onInitView must run before the first state is collected.
 */
package com.dratanex.iot.connect.producttest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.iot.connect.ui.dialog.BaseBindingBottomDialog
import app.ui.binding.DialogBleScanDeviceBinding
import kotlinx.coroutines.flow.MutableStateFlow

class BleScanDeviceDialog : BaseBindingBottomDialog<DialogBleScanDeviceBinding>() {

    /**
     * Starts with scanning off and no devices, so the first emission shows the empty panel.
     */
    private val stateFlow = MutableStateFlow(BleScanDialogState())
    private lateinit var deviceAdapter: BleScanDeviceAdapter

    private val binding get() = _binding!!
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogBleScanDeviceBinding {
        return DialogBleScanDeviceBinding.inflate(inflater, container, false)
    }

    override fun onSetupFinished() {
        collectEffectInLifecycle(stateFlow) {
            // If scanning with no devices, the progress panel shows. If not scanning with none,
            // the empty panel shows. Any non-empty list shows the list, whether or not scanning
            // continues.
            if (it.isScanning && it.deviceList.isEmpty()) {
                binding.llScanning.isVisible = true
                binding.llEmpty.isVisible = false
                binding.rvDeviceList.isVisible = false
            } else if (!it.isScanning && it.deviceList.isEmpty()) {
                binding.llScanning.isVisible = false
                binding.llEmpty.isVisible = true
                binding.rvDeviceList.isVisible = false
            } else {
                binding.llScanning.isVisible = false
                binding.llEmpty.isVisible = false
                binding.rvDeviceList.isVisible = true
            }
            // The adapter's list is a val, so it is cleared and refilled in place;
            // notifyDataSetChanged then redraws every row.
            deviceAdapter.devices.apply {
                clear()
                addAll(it.deviceList )
            }.also {deviceAdapter.notifyDataSetChanged()}
        }
    }

    override fun onInitView() {
        deviceAdapter = BleScanDeviceAdapter(onItemClick = {})
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.tvRetry.setOnClickListener {
        }
        binding.rvDeviceList.apply {
            adapter =  deviceAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The dialog is a nullable property, so with no dialog present no cancel listener is set.
        dialog?.setOnCancelListener(BleScanCancelListener(this))
    }


}
