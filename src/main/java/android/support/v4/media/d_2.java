/*
 * Static helpers plus three interface bodies. The helpers release a resource, build strings, log
 * joined messages, wrap a failure as a Kotlin `Result` and return fixed platform constants. The
 * one field, `a_5`, is fixed at construction and read only by `d`, which picks a transfer function
 * or passes the value through. `q` decides by runtime type how to release its argument and
 * rethrows any failure through `sneakyThrow`.
 */
package android.support.v4.media;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Insets;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.WindowInsets;
import android.view.textclassifier.TextClassifier;

import androidx.compose.foundation.text.selection.m0_2;
import androidx.compose.foundation.text.selection.u_2;
import androidx.compose.foundation.text.selection.v_2;
import androidx.compose.foundation.text.selection.v_2$a_2$a;
import androidx.compose.foundation.text.selection.y_2;
import androidx.compose.ui.graphics.colorspace.i_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import logging.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.h;

public final class d_2 implements i_2, v_2, ObjectConstructor {

    /**
     * Selects the behaviour of `d`; only 15 has its own branch, and every other value means
     * identity.
     */
    public final int a_5;

    public d_2(int mode) { this.a_5 = mode; }

    /**
     * The type checks run in order and the first match releases the object. A non-null argument
     * matches the `AutoCloseable` check and is closed. A null argument fails every check and ends
     * in `IllegalArgumentException`.
     */
    public static void q(AutoCloseable autoCloseable) {
        try {
            if (autoCloseable instanceof AutoCloseable) {
                autoCloseable.close();
                return;
            }
            if (autoCloseable instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) autoCloseable;
                // The shared common pool is never shut down here, only returned from.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        // Waits in one-day steps until termination is confirmed. The first
                        // interrupt escalates to `shutdownNow`, and later interrupts are swallowed
                        // so the wait continues.
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException ignored) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        // Restores the thread's interrupt flag after waiting, so callers can still
                        // see that an interrupt arrived.
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (autoCloseable instanceof TypedArray) {
                ((TypedArray) autoCloseable).recycle();
                return;
            }
            if (autoCloseable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) autoCloseable).release();
                return;
            }
            if (!(autoCloseable instanceof MediaDrm)) {
                throw new IllegalArgumentException();
            }
            ((MediaDrm) autoCloseable).release();
        } catch (Throwable th) {
            // Any failure, checked or not, leaves `q` without being wrapped.
            throw sneakyThrow(th);
        }
    }

    public static Bitmap.Config c() { return Bitmap.Config.RGBA_F16; }

    public static WindowInsets e() { return WindowInsets.CONSUMED; }

    /**
     * The float is appended with `Float.toString` formatting, so 1.5f with ',' adds "1.5,".
     */
    public static String l(StringBuilder stringBuilder, float floatValue, char c) {
        stringBuilder.append(floatValue);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }

    public static String j(String str, Fragment fragment, String str2) {
        return new StringBuilder(str).append(fragment).append(str2).toString();
    }

    public static String k(String str, String str2) {
        return str + str2;
    }

    /**
     * Interleaves the values as str + i + str2 + i2 + str3; h(3, 4, "a", "-", "b") gives "a3-4b".
     */
    public static String h(int i, int i2, String str, String str2, String str3) {
        return new StringBuilder(str).append(i).append(str2).append(i2).append(str3).toString();
    }

    public static String i(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    public static void r(String str, String str2, String str3) {
        // The last argument goes first to `AppLogger.log`; the message is the first two strings
        // joined.
        AppLogger.log(str3, new StringBuilder(str).append(str2).toString());
    }

    public static void s(String str, String str2, String str3, String str4) {
        AppLogger.log(str4, new StringBuilder(str).append(str2).append(str3).toString());
    }

    public static Object g(String str) {
        // The failed `Result` carries an `IllegalStateException` built from the message, so no
        // exception is thrown here.
        return Result.constructor_impl(h.a(new IllegalStateException(str)));
    }

    public static StringBuilder p(String str, String str2, String str3, long value) {
        return new StringBuilder(str).append(str2).append(str3).append(value);
    }

    public static StringBuilder o(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static BlendMode t() { return BlendMode.SATURATION; }

    public static String m(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static BlendMode u() { return BlendMode.SRC_IN; }

    public static int a(Insets insets) { return insets.bottom; }

    public static StringBuilder n(String str) {
        return new StringBuilder().append(str);
    }

    public static TextClassifier f(Object obj) {
        return (TextClassifier) obj;
    }

    @Override
    public final double d(double v) {
        // Only mode 15 transforms the value, through `e_2.d` with table `e_2.d`. Any other mode
        // returns `v` unchanged.
        switch (a_5) {
            case 15: {
                float[] table = androidx.compose.ui.graphics.colorspace.e_2.a;
                return androidx.compose.ui.graphics.colorspace.e_2.d(androidx.compose.ui.graphics.colorspace.e_2.d, v);
            }
            default: return v;
        }
    }

    @Override
    public final u_2 b(m0_2 layout) {
        // Passes the layout with the fixed `v_2$a_2$a.a` value to `y_2.a`.
        return y_2.a(layout, v_2$a_2$a.a);
    }

    // -- From: ObjectConstructor (ConstructorConstructor) --

    @Override
    public final Object construct() {
        return ConstructorConstructor.l();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // `T` is inferred as an unchecked type at the call site, so the compiler accepts checked
        // exceptions. The method always throws and never returns.
        throw (T) thrown;
    }

}
