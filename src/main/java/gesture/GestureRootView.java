package gesture;

import com.facebook.react.ReactRootView;

@kotlin.c_2
public final class GestureRootView extends ReactRootView {
    /**
     * Passes a null context to ReactRootView, and only subclasses can call this constructor.
     */
    protected GestureRootView() {
        super(null);
    }
}
