/*
 * Holds one lazily built value; its initializer runs on first access, without locking.
 */
package compose.lazyholder;

import androidx.activity.compose.l_2;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueB {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new l_2(14));
}
