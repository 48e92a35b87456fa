/*
 * Static helpers and single-method interface bodies, each delegating to one other call or building
 * a small value. The class holds no fields, so every method is independent and none needs another
 * to run first. The interface methods forward to `ConstructorConstructor`, `ReactNativeHost`,
 * `e_2` and `y_2`. The static helpers cover string building, hash mixing, index reads, Koin
 * root-scope lookup and fixed platform constants.
 */
package android.support.v4.media;

import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.Insets;
import android.view.autofill.AutofillManager;

import androidx.compose.foundation.text.selection.CrossStatus;
import androidx.compose.foundation.text.selection.m0_2;
import androidx.compose.foundation.text.selection.t_2;
import androidx.compose.foundation.text.selection.u_2;
import androidx.compose.foundation.text.selection.v_2;
import androidx.compose.foundation.text.selection.y_2;
import androidx.compose.ui.graphics.colorspace.i_2;

import callbacks.SharedCallback;

import com.alibaba.fastjson.parser.JSONLexerBase;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.bridge.UIManagerProvider;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.k1_2;

import org.conscrypt.OpenSSLProvider;
import org.koin.core.component.KoinComponent;
import org.koin.core.context.GlobalContext;
import org.koin.core.scope.Scope;

public final class b_2 implements v_2, i_2, UIManagerProvider, ObjectConstructor, SharedCallback {

    // -- From: ObjectConstructor (ConstructorConstructor) --

    @Override
    public final Object construct() {
        // The whole construction is delegated to `ConstructorConstructor.h()`, and its result is
        // returned as is.
        return ConstructorConstructor.h();
    }

    // -- From: UIManagerProvider (ReactNativeHost) --

    @Override
    public final UIManager createUIManager(ReactApplicationContext reactApplicationContext) {
        return ReactNativeHost.a(reactApplicationContext);
    }

    public static Scope q(KoinComponent component) {
        // Goes from the component to its Koin instance, then to the scope registry, and returns
        // that registry's root scope.
        return component.getKoin().getScopeRegistry().getRootScope();
    }

    public static Scope r(GlobalContext context) {
        // Same root-scope lookup as `q`, starting from the global context's current Koin instance.
        return context.get().getScopeRegistry().getRootScope();
    }

    // -- From: i_2 (e_2) --

    @Override
    public final double d(double v) {
        float[] table = androidx.compose.ui.graphics.colorspace.e_2.a;
        // The `table` local is read but not used; the result comes from `e_2.b` applied to `e_2.c`
        // and the input value.
        return androidx.compose.ui.graphics.colorspace.e_2.b(androidx.compose.ui.graphics.colorspace.e_2.c, v);
    }

    public static int e(int i, int i2, int i3, int i4) {
        // Adds the first two values and subtracts the last two, for example e(10, 5, 3, 2) = 15 -
        // 3 - 2 = 10.
        return (i + i2) - i3 - i4;
    }

    public static char a(int baseOffset, int relativeOffset, int extraOffset, JSONLexerBase lexer) {
        // The three offsets are summed before the lexer read, so a(4, 2, 1, lexer) reads
        // `lexer.charAt(7)`.
        return lexer.charAt(baseOffset + relativeOffset + extraOffset);
    }

    // -- From: v_2 (m0_2 -> u_2) --

    @Override
    public final u_2 b(m0_2 layout) {
        t_2 layoutResult = layout.c;
        // Both bounds come from the layout result's `a(...)` lookup, fed with its own `a` and `b`
        // fields. The flag is true only when the layout's cross status is `CROSSED`. The new `u_2`
        // and the layout then go to `y_2.e`.
        return y_2.e(new u_2(layoutResult.a(layoutResult.a),
                layoutResult.a(layoutResult.b),
                layout.a() == CrossStatus.CROSSED), layout);
    }

    public static int i(Insets insets) {
        return insets.top;
    }

    public static BlendMode t() {
        return BlendMode.MULTIPLY;
    }

    public static BlendMode u() {
        return BlendMode.COLOR_DODGE;
    }

    public static LinkOption o() {
        return LinkOption.NOFOLLOW_LINKS;
    }

    public static AutofillManager j(Object obj) {
        return (AutofillManager) obj;
    }

    public static int h(Configuration configuration) {
        return configuration.colorMode;
    }

    public static String m(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        // Appends to the caller's builder, so the returned string is everything already in `sb`
        // plus the number and suffix.
        return sb.toString();
    }

    public static String l(String str, List list, String str2) {
        return new StringBuilder(str).append(list).append(str2).toString();
    }

    public static boolean s(int unboxed, k1_2 flow, Object boxed) {
        // The int is boxed into a new `Integer` before being handed, with `boxed`, to the flow's
        // `d`, and that boolean is returned.
        return flow.d(boxed, new Integer(unboxed));
    }

    public static int c(int i, int i2, int i3) {
        // One hash-combining step; `Integer.hashCode(i)` equals `i`, so c(4, 7, 31) = (4 + 7) * 31
        // = 341.
        return (Integer.hashCode(i) + i2) * i3;
    }

    /**
     * `Long.hashCode` folds the high and low 32 bits with XOR before the add and multiply, so f(7,
     * 31, 0L) = 217.
     */
    public static int f(int i, int i2, long value) {
        return (Long.hashCode(value) + i) * i2;
    }

    public static int g(int i, int i2, String str) {
        // Same step using the string's hash; a null `str` throws `NullPointerException`.
        return (str.hashCode() + i) * i2;
    }

    public static Object k(int index, ArrayList list) {
        // Counts from the end: index 1 gives the last element. Index 0 or anything above the size
        // throws `IndexOutOfBoundsException`.
        return list.get(list.size() - index);
    }

    public static StringBuilder n(OpenSSLProvider provider, String str, String str2, String str3, String str4) {
        provider.put(str, str2);
        provider.put(str3, str4);
        // Stores two key/value pairs on the provider. The returned builder is new and empty, not
        // derived from the inputs.
        return new StringBuilder();
    }

    public static StandardOpenOption p() {
        return StandardOpenOption.READ;
    }

}
