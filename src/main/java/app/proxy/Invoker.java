/*
 * Describes a pending call through its receiver and arguments, which invokeRaw runs and may throw
 * anything.
 */
package app.proxy;

public interface Invoker {

    public Object getReceiver();

    public Object[] getArgs();

    public Object invokeRaw() throws Throwable;
}
