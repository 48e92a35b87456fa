/*
 * Holds one lazily built value; its initializer runs on first access, without any locking.
 */
package compose.lazyholder;

import androidx.compose.runtime.tooling.h;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueD {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new h(13));
}
