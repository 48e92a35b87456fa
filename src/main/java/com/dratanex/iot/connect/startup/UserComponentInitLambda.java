/*
 * Adapts a one-argument function to DeferredComponentsInitializer.handleUser. It pairs the
 * AuthManager captured at construction with the User passed to invoke, then returns Unit.
 */
package com.dratanex.iot.connect.startup;

import com.dratanex.care.domain.model.impl.User;

import app.auth.AuthManager;

import kotlin.jvm.functions.Function1;

public final class UserComponentInitLambda implements Function1 {
    /**
     * The same AuthManager goes to every invocation of this instance.
     */
    public final AuthManager component;

    public UserComponentInitLambda(AuthManager authManager) {
        this.component = authManager;
    }

    @Override
    public final Object invoke(Object p0) {
        DeferredComponentsInitializer.handleUser(this.component, (User) p0);
        return kotlin.Unit.INSTANCE;
    }
}
