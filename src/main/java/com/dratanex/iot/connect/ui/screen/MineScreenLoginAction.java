/*
 * A no-argument action that sets the shared MutableState to false and then calls
 * MineScreen.signOut, but only when the held Context is a BaseActivity.
 */
package com.dratanex.iot.connect.ui.screen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

import com.dratanex.iot.connect.base.BaseActivity;

import kotlin.Unit;

public final class MineScreenLoginAction implements Function0 {

    public final Context context;
    public final MutableState state;

    public MineScreenLoginAction(Context context, MutableState state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // The state is cleared even when no sign-out follows.
        this.state.setValue(Boolean.FALSE);
        BaseActivity baseActivity = null;
        // A null or non-BaseActivity context fails instanceof, which leaves only the state change.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
        if (baseActivity != null) {
            MineScreen.signOut(baseActivity);
        }
        return Unit.INSTANCE;
    }
}
