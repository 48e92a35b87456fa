package com.dratanex.iot.connect.ui.fragment;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.d_2;

/**
 * Forwards to observer lambda 1. args[0] must be the UIState and args[1] the clicked View.
 */
public final class UiStateClickAopInvoker implements d_2 {
    @Override // com.flyjingfish.android_aop_annotation.utils.d_2
    public final Object invoke(Object obj, Object[] args) {
        CommonTipFragment$initObserver$1.invokeSuspend$lambda$0$1$$665e1647eea9bb5d40c4e3b9cca37d7f$$AndroidAOP((CommonTipFragment.UIState) args[0], (View) args[1]);
        return null;
    }
}
