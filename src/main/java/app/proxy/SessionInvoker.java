/*
 * Invoker that can also run the call when given a MiscHelpers argument.
 */
package app.proxy;

import android.support.v4.media.MiscHelpers;

public interface SessionInvoker extends Invoker {

    public Object invokeWithSession(MiscHelpers miscHelpers) throws Throwable;
}
