/*
 * Hands each click and its view, with the stored callback, to the static
 * BaseBleDeviceSetupFragment.bottomButtonClick.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class CallbackClickListener implements android.view.View.OnClickListener {
    public CallbackClickListener(Function0 callback) {this.callback = callback;}
    @Override
    public final void onClick(View view) {
        BaseBleDeviceSetupFragment.bottomButtonClick(view, callback);
    }

    public final Function0 callback;
}
