/*
 * Long-press listener that passes the item's home device to the adapter's onSecondaryClick
 * callback.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import devicecard.DeviceItem;

public final class DeviceCardLongClickListener implements View.OnLongClickListener {
    public final DeviceBigCardAdapter adapter;

    public final DeviceItem item;

    public DeviceCardLongClickListener(DeviceBigCardAdapter adapter, DeviceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.adapter.onSecondaryClick.invoke(this.item.getHomeDevice());
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return Boolean.TRUE.booleanValue();
    }
}
