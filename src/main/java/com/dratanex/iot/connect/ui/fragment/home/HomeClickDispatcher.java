/*
 * Routes a click to one of three static handlers chosen by the kind given at construction: 0 goes
 * to DevicesFragment.onAddDeviceClick and 1 goes to AboutActivity.onPolicyClick.
 */
package com.dratanex.iot.connect.ui.fragment.home;

import android.view.View;

import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager;
import com.dratanex.iot.connect.ui.user.AboutActivity;

public final class HomeClickDispatcher implements View.OnClickListener {

    public final int kind;

    public HomeClickDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DevicesFragment.onAddDeviceClick(view);
                break;
            case 1:
                AboutActivity.onPolicyClick(view);
                break;
            // Any other kind, negatives included, passes the view to ButtonViewGroup.i.
            default:
                RNGestureHandlerButtonViewManager.ButtonViewGroup.i(view);
                break;
        }
    }
}
