/*
 * Sends clicks to a static handler on the fragment's concrete class: kind 0 calls
 * FindTargetDevFragment.onOpenSettingsClick, and any other kind calls
 * WifiConfigFragment.onClickTogglePassword. The fragment must be of the class its kind casts to.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;

/**
 * {@link BaseBleDeviceSetupFragment} 子类的点击事件，按 kind 分派
 */
public final class ConfigClickListener implements android.view.View.OnClickListener {
    public ConfigClickListener(BaseBleDeviceSetupFragment frgmt, int kind) {this.kind = kind; this.fragment = frgmt;}

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FindTargetDevFragment.onOpenSettingsClick((FindTargetDevFragment) fragment, view);
                break;
            default:
                WifiConfigFragment.onClickTogglePassword((WifiConfigFragment) fragment, view);

        }
    }

    public final int kind;
    public final BaseBleDeviceSetupFragment fragment;
}
