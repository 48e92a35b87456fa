/*
 * Holds one lazily built value; its initializer runs on first access, without any locking.
 */
package compose.lazyholder;

import androidx.compose.runtime.tooling.j_2;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueE {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new j_2(12));
}
