/*
 * Routes an AndroidAOP click aspect to CommonTipFragment.onSecondaryClick, casting args[0] to
 * UIState and args[1] to View, and returns null.
 */
package com.dratanex.iot.connect.ui.fragment;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker;

public final class UiStateClickAopInvoker implements AopMethodInvoker {
    @Override // com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
    public final Object invoke(Object obj, Object[] args) {
        CommonTipFragment.onSecondaryClick((CommonTipFragment.UIState) args[0], (View) args[1]);
        return null;
    }
}
