/*
 * Builds the selection gesture pipeline once in its constructor and keeps the text's latest
 * selection state. A single provider created over this observer is shared by SelectionDragObserver
 * and SelectionDragCallbacks, both bound to downPosition, and the resulting pointer element
 * becomes selectionModifier. Of the remember callbacks, only onRemembered acts, by calling the
 * manager's e().
 */
package textselection;

import androidx.compose.foundation.text.selection.i0_2;
import androidx.compose.runtime.j2_2;
import androidx.compose.ui.input.pointer.d0_2;
import androidx.compose.ui.input.pointer.e0_2;

import com.dratanex.rnmodule.communication.SwitchInvoker;

import modifier.ModifierUtils;

/** Selection wrapper around the shared selection manager. */
public final class SelectionRememberObserver implements j2_2 {
    public final i0_2 selectionManager;
    /**
     * Starts as SelectionState.EMPTY; SelectableStaticTextNode replaces it with new coordinates in
     * its G method.
     */
    public SelectionState lastState;
    public final androidx.compose.ui.h selectionModifier;

    public SelectionRememberObserver(long downPosition, i0_2 selectionManager, long computeDownPosition) {
        this.selectionManager = selectionManager;
        lastState = SelectionState.EMPTY;
        SwitchInvoker layoutCoordinatesProvider = new SwitchInvoker(this, 4);
        SelectionDragObserver recorder = new SelectionDragObserver(layoutCoordinatesProvider, selectionManager, downPosition);
        SelectionDragCallbacks dragObserver = new SelectionDragCallbacks(layoutCoordinatesProvider, selectionManager, downPosition);
        SelectionGestureHandler gestureHandler = new SelectionGestureHandler(dragObserver, recorder);
        androidx.compose.ui.input.pointer.j_2 fallbackMatcher = e0_2.a;
        // The same callback objects go both to the gesture handler and to the pointer element
        // itself.
        d0_2 pointerElement = new d0_2(dragObserver, recorder, null, gestureHandler, 4);
        this.selectionModifier = ModifierUtils.withPointer(pointerElement, androidx.compose.ui.input.pointer.p_2.b);
    }

    @Override
    public final void onAbandoned() {
    }

    @Override
    public final void onForgotten() {
    }

    @Override
    public final void onRemembered() {
        selectionManager.e();
    }
}
