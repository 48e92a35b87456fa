/*
 * Holds one lazily built value; its initializer runs on first access, without any locking.
 */
package compose.lazyholder;

import androidx.compose.animation.core.n1_2;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueG {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new n1_2(14));
}
