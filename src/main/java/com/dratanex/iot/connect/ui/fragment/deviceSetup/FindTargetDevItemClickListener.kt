package com.dratanex.iot.connect.ui.fragment.deviceSetup

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.iot.connect.base.BaseAdapter
import android.support.v4.media.ResourceReleaser

class FindTargetDevItemClickListener(val fragment: FindTargetDevFragment) :
    BaseAdapter.OnItemClickListener<BleScanDevice> {
    override fun onItemClick(position: Int, item: BleScanDevice) {
        ResourceReleaser.logConcat("onItemClick: ", item.name, "FindTargetDevFragment")
        // Position is ignored; the tapped device itself goes to the fragment's view model.
        fragment.viewModel.onFindDeviceSelected(item)
    }
}
