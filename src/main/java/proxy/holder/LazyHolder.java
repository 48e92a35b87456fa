/*
 * Holds one shared Lazy value, built from a LazyInitializer when this class is first used.
 */
package proxy.holder;

import app.codec.LazyInitializer;

import kotlin.Lazy;
import kotlin.f_2;

public final class LazyHolder {
    public static final Lazy instance = f_2.a(new LazyInitializer(5));
}
