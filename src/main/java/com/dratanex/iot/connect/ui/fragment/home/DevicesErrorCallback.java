/*
 * Adapts DevicesFragment.handleConnectError to a Kotlin Function1, passing each received Throwable
 * together with the silent flag fixed at construction.
 */
package com.dratanex.iot.connect.ui.fragment.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DevicesErrorCallback implements Function1 {

    public final DevicesFragment fragment;

    public final boolean silent;

    public DevicesErrorCallback(DevicesFragment devicesFragment, boolean silent) {
        this.fragment = devicesFragment;
        this.silent = silent;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a Throwable throws ClassCastException here; Unit is returned to
        // the Kotlin caller.
        this.fragment.handleConnectError((Throwable) obj, this.silent);
        return Unit.INSTANCE;
    }
}
