/*
 * Toggles the remember-password setting in the config view model on each terms check change,
 * unless the fragment's suppressTermsCallback flag is set. The new checked value is ignored; only
 * the toggle runs.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import com.dratanex.uikit.widget.UTermsView;

/**
 * termsView 选中状态变化时切换记住密码，抑制标记为真时忽略
 */
public final class TermsCheckListener implements UTermsView.TermsCheckedListener {
    public TermsCheckListener(WifiConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(UTermsView view, boolean checked) {
        if (!fragment.suppressTermsCallback) {
            fragment.getViewModel().toggleRememberPassword();
        }
    }

    public final WifiConfigFragment fragment;
}
