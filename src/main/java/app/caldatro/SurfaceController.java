package app.caldatro;

import android.view.View;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SurfaceController {
    /**
     * Suspending attach. From Java, a Kotlin suspend function shows up as an extra Continuation
     * parameter and an Object return.
     */
    Object attach(Continuation<? super Unit> continuation);

    View getView();

    void start();

    void stop();
}
