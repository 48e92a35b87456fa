/*
 * A ReactRootView subclass whose only constructor passes a null context to the superclass.
 */
package gesture;

import com.facebook.react.ReactRootView;

public final class GestureRootView extends ReactRootView {
    protected GestureRootView() {
        super(null);
    }
}
