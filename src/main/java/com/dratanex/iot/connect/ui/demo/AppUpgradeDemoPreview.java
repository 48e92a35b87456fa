/*
 * Wraps UpgradeDemoScreen as a two-argument function. invoke casts its first argument to a
 * Composer and passes it on with the captured version and action, then returns Unit.
 */
package com.dratanex.iot.connect.ui.demo;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import recompose.ChangedFlags;

public final class AppUpgradeDemoPreview implements Function2 {
    public final kotlin.jvm.functions.Function0 action;
    public final String version;

    /**
     * The leading int is not stored and never influences invoke.
     */
    public AppUpgradeDemoPreview(int i, kotlin.jvm.functions.Function0 noArgFunction, String version) {
        this.version = version;
        this.action = noArgFunction;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // ChangedFlags.update(7) is recomputed on each call, and the second argument to invoke is
        // never read.
        int changedFlags = ChangedFlags.update(7);
        AppUpgradeDemoScreenKt.UpgradeDemoScreen(this.version, this.action, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
