/*
 * Touch-driven handler with a progress indicator, show and hide calls, and a progress callback.
 */
package ui.gesture;

import android.view.MotionEvent;

public interface TouchHandler {

    DrawableProgress getIndicator();

    void show();

    void hide();

    void setListener(ProgressCallback listener);

    boolean onTouchEvent(MotionEvent event);
}
