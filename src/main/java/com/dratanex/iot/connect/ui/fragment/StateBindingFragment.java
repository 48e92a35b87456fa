package com.dratanex.iot.connect.ui.fragment;

import androidx.viewbinding.ViewBinding;
import kotlinx.coroutines.flow.f_2;
import kotlinx.coroutines.flow.m1_2;

/**
 * 绑定View并持有以初始状态创建的状态流
 */
public abstract class StateBindingFragment<VB extends ViewBinding, State> extends BaseBindingFragment<VB> {
    public final m1_2 stateFlow;

    public StateBindingFragment(CommonTipFragment.UIState state) {
        // The flow is built once from the initial state. It is final, so the same flow lasts as
        // long as the fragment.
        stateFlow = f_2.d(f_2.a(state));
    }
}
