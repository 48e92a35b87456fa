/*
 * Wraps a delegate object behind a JDK dynamic proxy of one interface. createProxy builds the
 * proxy, and ProxyHandler forwards every call to the delegate by finding the same method again
 * through WebMessageWrapper's class loader.
 */
package app.proxy2;

import b4.WebMessageWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyFactory {

    /**
     * Returns null when no handler is given. clazz must be an interface, since the proxy
     * implements only that one type.
     */
    public static <T> T createProxy(Class<T> clazz, InvocationHandler invocationHandler) {
        return invocationHandler == null ? null : clazz.cast(Proxy.newProxyInstance(
                ProxyFactory.class.getClassLoader(), new Class<?>[] { clazz }, invocationHandler));
    }

    public static final class ProxyHandler implements InvocationHandler {
        /**
         * Must be non-null, because equals, hashCode and every forwarded call all use it.
         */
        public final WebMessageWrapper delegate;

        public ProxyHandler(WebMessageWrapper delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            return (obj instanceof ProxyHandler)
                    ? delegate.equals(((ProxyHandler) obj).delegate)
                    : delegate.equals(obj);
        }

        @Override
        public int hashCode() {
            return delegate.hashCode();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Calls to equals, hashCode or toString on the proxy also arrive here, declared by
            // Object, so they run on the delegate too.
            try {
                Class<?> wrapper = WebMessageWrapper.class;
                Method wrapperMethod = Class
                        .forName(method.getDeclaringClass().getName(), true, wrapper.getClassLoader())
                        .getDeclaredMethod(method.getName(), method.getParameterTypes());
                return wrapperMethod.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Rethrows the delegate's own exception so callers see it rather than the
                // reflection wrapper.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
