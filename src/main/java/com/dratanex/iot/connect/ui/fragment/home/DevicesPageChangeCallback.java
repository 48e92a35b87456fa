package com.dratanex.iot.connect.ui.fragment.home;

import androidx.viewpager2.widget.ViewPager2;

public final class DevicesPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final DevicesFragment fragment;

    public DevicesPageChangeCallback(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }

    /**
     * Every selection updates the card name, then the indicator, then the view model, all with the
     * same page index.
     */
    @Override
    public final void onPageSelected(int i) {
        DevicesFragment devicesFragment = this.fragment;
        devicesFragment.updatecardName(i);
        devicesFragment.updateIndicatorOffset(i);
        devicesFragment.getDevicesViewModel().onBigCardPageSelected(i);
    }
}
