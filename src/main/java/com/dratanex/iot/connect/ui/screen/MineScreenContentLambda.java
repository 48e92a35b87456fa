/*
 * Stores the arguments of one MineScreen.MenuList call so that invoke can repeat the call with
 * whatever Composer it is handed.
 */
package com.dratanex.iot.connect.ui.screen;

import androidx.compose.runtime.Composer;

import composeutils.ComposeUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MineScreenContentLambda implements Function2 {

    public final int flags;
    public final List items;
    public final Function1 onAction;
    public final MineScreen screen;
    public final String title;

    public MineScreenContentLambda(MineScreen mineScreen, List list, String str, Function1 function1, int i) {
        this.screen = mineScreen;
        this.items = list;
        this.title = str;
        this.onAction = function1;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The Integer argument is unboxed but its value is discarded, so only the stored flags
        // reach MenuList.
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is ORed into the stored flags before conversion; for example, flags 4 become 5 and
        // flags 5 stay 5.
        int j = ComposeUtils.updateChangedFlags(this.flags | 1);
        this.screen.MenuList(this.items, this.title, this.onAction, composer, j);
        return Unit.INSTANCE;
    }
}
