/*
 * Wraps UpgradeDemoContent as a two-argument function. invoke casts its first argument to a
 * Composer and never reads the second. It then calls UpgradeDemoContent with the captured title,
 * action and onSelect, and returns Unit.
 */
package com.dratanex.iot.connect.ui.demo;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import recompose.ChangedFlags;

public final class AppUpgradeDemoContent implements Function2 {
    public final kotlin.jvm.functions.Function0 action;
    public final Function1 onSelect;
    public final String title;

    /**
     * The trailing int is accepted but not stored, so it has no effect on what invoke does.
     */
    public AppUpgradeDemoContent(String title, kotlin.jvm.functions.Function0 noArgFunction, Function1 function1, int i) {
        this.title = title;
        this.action = noArgFunction;
        this.onSelect = function1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // These flags come from ChangedFlags.update(1), recomputed with the same input on every
        // call, not from invoke's second argument.
        int changedFlags = ChangedFlags.update(1);
        AppUpgradeDemoScreenKt.UpgradeDemoContent(this.title, this.action, this.onSelect, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
