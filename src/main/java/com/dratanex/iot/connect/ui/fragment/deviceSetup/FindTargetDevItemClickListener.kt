/*
 * Forwards a tapped scanned-device row from the adapter to the fragment's view model, first
 * logging the device name under the fragment's tag.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.iot.connect.base.BaseAdapter
import logging.AppLogger

class FindTargetDevItemClickListener(val fragment: FindTargetDevFragment) :
    BaseAdapter.OnItemClickListener<BleScanDevice> {
    override fun onItemClick(position: Int, item: BleScanDevice) {
        AppLogger.i("FindTargetDevFragment", "onItemClick: " + item.name)
        fragment.viewModel.onFindDeviceSelected(item)
    }
}
