/*
 * Dynamic-proxy handler whose invoke returns null for every method call, whatever the method or
 * the arguments.
 */
package proxy.holder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import kotlin.Lazy;

public final class ProxyHandler implements InvocationHandler {
    public final Object invoke(Object proxy, Method method, Object[] args) {
        Lazy lazy = LazyHolder.instance;
        return null;
    }
}
