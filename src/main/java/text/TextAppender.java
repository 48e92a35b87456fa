/*
 * Appends two Integers, each followed by a string, to a StringBuilder in that order. As a dialog
 * state listener, it hands the callbacks to the host whatever the state flag is.
 */
package text;

import dialog.DialogCallbacks;

public final class TextAppender implements DialogCallbacks.StateListener {
    public static void appendAll(StringBuilder dest, Integer first, String firstSuffix, Integer second, String secondSuffix) {
        // StringBuilder.append(Object) writes "null" for a null Integer instead of throwing.
        dest.append(first);
        dest.append(firstSuffix);
        dest.append(second);
        dest.append(secondSuffix);
    }

    @Override
    public void onStateChanged(DialogCallbacks.Host host, DialogCallbacks callbacks, boolean state) {
        host.handle(callbacks);
    }
}
