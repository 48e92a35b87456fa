/*
 * Wraps one of three composable calls as a Function2 of a Composer and an Integer, with kind
 * choosing the call: 0 and 1 call MineScreen.DialogContent, and any other value calls
 * DialogPriorityDemoScreenKt.DemoContent. The untyped payload and action fields are cast
 * separately for each kind. A kind paired with objects of the wrong types therefore throws
 * ClassCastException when invoke runs.
 */
package com.dratanex.iot.connect.ui.screen;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

import com.dratanex.iot.connect.ui.demo.DialogPriorityDemoScreenKt;

import composeutils.ComposeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MineScreenDispatchLambda implements Function2 {

    public final int kind;

    public final Object payload;

    public final Function0 callback;

    public final kotlin.Function action;

    public MineScreenDispatchLambda(Object obj, Function0 noArgFunction, kotlin.Function function, int i, int kind) {
        this.kind = kind;
        this.payload = obj;
        this.callback = noArgFunction;
        this.action = function;
    }

    /**
     * Fixes kind to 1, so invoke reads the payload as a MineScreen and the second Function0 as the
     * action.
     */
    public MineScreenDispatchLambda(MineScreen mineScreen, Function0 noArgFunction, Function0 noArgFunction2) {
        this.kind = 1;
        this.payload = mineScreen;
        this.callback = noArgFunction;
        this.action = noArgFunction2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = 0;
        switch (this.kind) {
            // Kind 0 always passes updateChangedFlags(1) and ignores the Integer's value; the
            // getClass call still throws if that Integer is null.
            case 0:
                MineScreen mineScreen = (MineScreen) this.payload;
                Function0 noArgFunction = (Function0) this.action;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                mineScreen.DialogContent(this.callback, noArgFunction, composer, ComposeUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                MineScreen mineScreen2 = (MineScreen) this.payload;
                Function0 noArgFunction2 = (Function0) this.action;
                Composer composer2 = (Composer) obj;
                // With intValue 2, (2 & 3) != 2 is false and the first argument is 0; with
                // intValue 3, the arguments are 1 and true. The result of r decides between
                // calling DialogContent with flags 0 and calling J.
                int intValue = (Integer) obj2;
                // Skip recomposition when the parameters are unchanged
                if (composer2.r(intValue & 1, (intValue & 3) != 2)) {
                    mineScreen2.DialogContent(this.callback, noArgFunction2, composer2, i);
                } else {
                    composer2.J();
                }
                return Unit.INSTANCE;
            // Every kind other than 0 and 1 reads the payload as a String and the action as a
            // Function1.
            default:
                String str = (String) this.payload;
                Function1 function1 = (Function1) this.action;
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                DialogPriorityDemoScreenKt.DemoContent(str, this.callback, function1, composer3, ComposeUtils.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
