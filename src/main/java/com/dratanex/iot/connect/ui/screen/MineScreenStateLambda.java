/*
 * Holds one full set of MineLayout arguments together with the flags they were captured with. Each
 * invoke passes them, unchanged, to MineLayout along with the Composer it is given, so the same
 * call can run again.
 */
package com.dratanex.iot.connect.ui.screen;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

import com.dratanex.iot.connect.viewModel.MineUiState;

import composeutils.ComposeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restartable MineLayout call. The constructor and MineLayout take the same order: uiState,
 * agreed, onLogin, onChange, onLogout, onDelete. The three Function0 callbacks share a type,
 * so swapping two of them still compiles.
 */
public final class MineScreenStateLambda implements Function2 {

    public final boolean agreed;
    public final Function1 onChange;
    public final Function0 onDelete;
    public final Function0 onLogin;
    public final Function0 onLogout;
    public final MineScreen screen;
    public final MineUiState uiState;
    /**
     * Only invoke reads these flags, and it ORs in bit 0 before conversion; for example, 6 becomes
     * 7.
     */
    public final int flags;

    public MineScreenStateLambda(MineScreen mineScreen, MineUiState mineUiState, boolean z, Function0 noArgFunction, Function1 function1, Function0 noArgFunction2, Function0 noArgFunction3, int i) {
        this.screen = mineScreen;
        this.uiState = mineUiState;
        this.agreed = z;
        this.onLogin = noArgFunction;
        this.onChange = function1;
        this.onLogout = noArgFunction2;
        this.onDelete = noArgFunction3;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int j = ComposeUtils.updateChangedFlags(this.flags | 1);
        // MineLayout receives the converted flags rather than this.flags, and the Composer exactly
        // as it arrived.
        this.screen.MineLayout(this.uiState, this.agreed, this.onLogin, this.onChange, this.onLogout, this.onDelete, composer, j);
        return Unit.INSTANCE;
    }
}
