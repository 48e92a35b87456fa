/*
 * Starts selection gesture detection on a pointer input scope with the two callback objects, and
 * passes the coroutine suspension marker through.
 */
package textselection;

import androidx.compose.foundation.text.selection.SelectionGesturesKt;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.w_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/** Pointer input handler that runs the selection gesture detection with both callbacks. */
public final class SelectionGestureHandler implements PointerInputEventHandler {
    /**
     * Holds the SelectionDragCallbacks, which is passed to SelectionGesturesKt.c before the
     * observer.
     */
    public final SelectionDragCallbacks recorder;
    public final SelectionDragObserver dragObserver;

    public SelectionGestureHandler(SelectionDragCallbacks recorder, SelectionDragObserver dragObserver) {
        this.recorder = recorder;
        this.dragObserver = dragObserver;
    }

    @Override
    public final Object invoke(w_2 pointerInputScope, Continuation<? super Unit> continuation) {
        Object result = SelectionGesturesKt.c(pointerInputScope, recorder, dragObserver, continuation);
        // Returning COROUTINE_SUSPENDED lets the caller resume this handler later; a completed run
        // is reported as Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
