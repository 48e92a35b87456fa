/*
 * Captures the arguments of one MineScreen.MenuItem call so that invoke can repeat it with the
 * Composer it receives.
 */
package com.dratanex.iot.connect.ui.screen;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

import composeutils.ComposeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MineScreenItemLambda implements Function2 {

    public final boolean enabled;
    public final androidx.compose.ui.graphics.vector.c_2 icon;
    public final String label;
    public final Function0 onClick;
    public final MineScreen screen;
    public final String subtitle;
    public final int flags;

    public MineScreenItemLambda(MineScreen mineScreen, androidx.compose.ui.graphics.vector.c_2 icon, String str, String str2, boolean z, Function0 noArgFunction, int i) {
        this.screen = mineScreen;
        this.icon = icon;
        this.label = str;
        this.subtitle = str2;
        this.enabled = z;
        this.onClick = noArgFunction;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // ORing in bit 0 means stored flags 0 and 1 both yield 1 before conversion.
        int j = ComposeUtils.updateChangedFlags(this.flags | 1);
        // The arguments reach MenuItem in the constructor's order after the screen, with the
        // converted flags last.
        this.screen.MenuItem(this.icon, this.label, this.subtitle, this.enabled, this.onClick, composer, j);
        return Unit.INSTANCE;
    }
}
