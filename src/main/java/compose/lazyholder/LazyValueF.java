/*
 * Holds one lazily built value; its initializer runs on first access, without any locking.
 */
package compose.lazyholder;

import androidx.compose.foundation.w0_2;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class LazyValueF {
    public static final Object value = LazyKt.lazy(LazyThreadSafetyMode.NONE, new w0_2(19));
}
