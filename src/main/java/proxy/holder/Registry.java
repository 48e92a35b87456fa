/*
 * Shared registry reached through a Lazy instance. Its entries list is a plain, unsynchronized
 * ArrayList that any caller can reach.
 */
package proxy.holder;

import androidx.compose.foundation.w0_2;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.f_2;

public final class Registry {
    public static final Lazy<Registry> instance = f_2.a(new w0_2(7));

    public final ArrayList entries = new ArrayList<>();
}
