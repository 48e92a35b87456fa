/*
 * Long-press listener that passes the item's home device to the adapter's menuModifier callback.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import devicecard.DeviceItem;

public final class DeviceListLongClickListener implements View.OnLongClickListener {
    public final DeviceListAdapter adapter;

    public final DeviceItem item;

    public DeviceListLongClickListener(DeviceListAdapter adapter, DeviceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.adapter.menuModifier.invoke(this.item.getHomeDevice());
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return Boolean.TRUE.booleanValue();
    }
}
