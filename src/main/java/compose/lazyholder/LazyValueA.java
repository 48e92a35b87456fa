/*
 * Holds one lazily built value; its initializer runs on first access, without any locking.
 */
package compose.lazyholder;

import app.codec.StoreInitializer;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueA {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new StoreInitializer(15));
}
