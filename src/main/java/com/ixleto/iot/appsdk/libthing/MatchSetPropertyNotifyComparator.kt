package com.ixleto.iot.appsdk.libthing

import com.dratanex.iot.connect.ui.user.UiHelpers

import java.util.Comparator

internal class MatchSetPropertyNotifyComparator : Comparator<CloudPanelDevice.WatchEventInfo> {

    override fun compare(o: CloudPanelDevice.WatchEventInfo, o1: CloudPanelDevice.WatchEventInfo): Int {
        // Orders watch events by timestamp; compareNullable decides where null timestamps fall.
        return UiHelpers.compareNullable(o.timestamp, o1.timestamp)
    }
}
