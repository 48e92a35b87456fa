/*
 * Reaches WebView features through compat wrappers. getLoadedPackageInfo reads the loaded WebView
 * package by reflection on the hidden WebViewFactory class. getProvider wraps a WebView in an o_2
 * built by createWebView, keeping one per WebView only when m_2.g.c() is true.
 * addWebMessageListener checks m_2.e.c(), gets that provider, and registers the listener together
 * with the allowed origin rules.
 */
package app.webview.compat;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import app.webview.compat.b_2;

import b4.h;
import b4.j_2;
import b4.m_2;
import b4.n_2;
import b4.o_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.WeakHashMap;

public final class WebViewCompatUtil {

    public interface WebMessageListener {
        void onPostMessage(WebView webView, b_2 message, Uri sourceOrigin, boolean isMainFrame, h replyProxy);
    }

    @SuppressLint({"PrivateApi", "BanUncheckedReflection"})
    public static PackageInfo getLoadedPackageInfo() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> factoryClazz = Class.forName("android.webkit.WebViewFactory");
        Method method = factoryClazz.getMethod("getLoadedPackageInfo");
        // The method is static, so invoke takes null as its receiver; reflection failures surface
        // as the declared checked exceptions.
        return (PackageInfo) method.invoke(null);
    }

    /**
     * Weak keys drop an entry once its WebView is no longer otherwise reachable.
     */
    public static final WeakHashMap<WebView, o_2> webViewProviders =
            new WeakHashMap<>();

    public static o_2 getProvider(WebView webview) {
        if (m_2.g.c()) {
            o_2 provider = webViewProviders.get(webview);
            if (provider == null) {
                provider =
                        new o_2(
                                n_2.b_2.a.createWebView(webview));
                webViewProviders.put(webview, provider);
            }
            return provider;
        } else {
            // Without caching, every call creates a fresh provider for the same WebView.
            return new o_2(
                    n_2.b_2.a.createWebView(webview));
        }
    }

    public static void addWebMessageListener(WebView webview, String jsObjectName, Set<String> allowedOriginRules, WebMessageListener listener) {
        if (!m_2.e.c()) {
            // When the feature check fails, the exception built by m_2.a() is thrown before any
            // provider is created.
            throw m_2.a();
        }
        o_2 webViewApiCompat = getProvider(webview);
        // toArray with a zero-length array returns a new array sized to the set; an empty set
        // gives an empty rules array.
        String[] rules = allowedOriginRules.toArray(new String[0]);
        webViewApiCompat.a.addWebMessageListener(jsObjectName, rules, new zg.a_2.a_3(new j_2(listener)));
    }

    static {
        Uri.parse("*");
        Uri.parse("");
    }
}
