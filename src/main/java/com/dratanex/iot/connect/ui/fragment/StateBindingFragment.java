/*
 * Binds a page's view and holds its state in a mutable state flow seeded once with the
 * constructor's state, which is cast unchecked to State; getUiState hands out that same flow as
 * read-only.
 */
package com.dratanex.iot.connect.ui.fragment;

import androidx.viewbinding.ViewBinding;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 绑定View并持有以初始状态创建的状态流
 */
public abstract class StateBindingFragment<VB extends ViewBinding, State> extends BaseBindingFragment<VB> {
    public final MutableStateFlow<State> stateFlow;

    public StateBindingFragment(CommonTipFragment.UIState state) {
        stateFlow = StateFlowKt.MutableStateFlow((State) state);
    }

    /** The page's state as its views collect it. */
    public StateFlow<State> getUiState() {
        return stateFlow;
    }
}
