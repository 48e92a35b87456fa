package com.ixleto.iot.appsdk.libthing

import java.util.Comparator

internal class MatchSetPropertyNotifyComparator : Comparator<CloudPanelDevice.WatchEventInfo> {

    override fun compare(o: CloudPanelDevice.WatchEventInfo, o1: CloudPanelDevice.WatchEventInfo): Int {
        // Orders watch events by timestamp; compareValues puts null timestamps first.
        return compareValues(o.timestamp, o1.timestamp)
    }
}
