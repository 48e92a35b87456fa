/*
 * AppUtils subclass, constructed with 0, whose only method always throws NullPointerException.
 */
package app.ui.input;

public final class InputStubView extends AppUtils {

    public final void unsupportedOperation() {
        throw null;
    }

    protected InputStubView() {
        super((int) 0);
    }
}
