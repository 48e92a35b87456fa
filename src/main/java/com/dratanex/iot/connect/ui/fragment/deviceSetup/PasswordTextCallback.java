/*
 * Copies the password field's text into the Wi-Fi rebuild view model first, then into the config
 * view model.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 密码输入变化时同步到两个 ViewModel
 */
public final class PasswordTextCallback implements Function1 {
    public PasswordTextCallback(WifiConfigFragment fragment){this.fragment = fragment;}

    @Override
    public final Object invoke(Object obj){
        CharSequence text = (CharSequence)obj;
        String value = text != null ? text.toString() : null;
        // Null text becomes an empty string, so both view models always receive a non-null value.
        if (value == null) value = "";
        fragment.getWifiRebuildViewModel().updatePasswordText(value);
        fragment.getViewModel().updatePassword(value);
        return Unit.INSTANCE;
    }

    public final WifiConfigFragment fragment;
}
