/*
 * Keeps the devices fragment in step with ViewPager2 paging: each selected page index updates the
 * card name, then the indicator thumb, then the fragment's view model.
 */
package com.dratanex.iot.connect.ui.fragment.home;

import androidx.viewpager2.widget.ViewPager2;

public final class DevicesPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final DevicesFragment fragment;

    public DevicesPageChangeCallback(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }

    @Override
    public final void onPageSelected(int i) {
        DevicesFragment devicesFragment = this.fragment;
        devicesFragment.updateCardNameForPosition(i);
        devicesFragment.updateIndicatorThumb(i);
        // The view model hears of the page only after both view updates have run.
        devicesFragment.getViewModel().onBigCardPageSelected(i);
    }
}
