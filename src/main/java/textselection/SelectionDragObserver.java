/*
 * Drag observer counterpart to SelectionDragCallbacks: it also feeds the construction-time
 * downPosition to j0_2.a and ignores incoming points. onStop and onCancel call it unconditionally,
 * while a and c do nothing.
 */
package textselection;

import androidx.compose.foundation.text.selection.i0_2;
import androidx.compose.foundation.text.selection.j0_2;
import androidx.compose.foundation.text.selection.v_2;
import androidx.compose.foundation.text.v1_2;
import androidx.compose.ui.layout.t_2;

import com.dratanex.rnmodule.communication.SwitchInvoker;

public final class SelectionDragObserver implements v1_2 {
    public final SwitchInvoker positionProvider;
    public final i0_2 selectionManager;
    public final long downPosition;

    public SelectionDragObserver(SwitchInvoker positionProvider, i0_2 selectionManager, long downPosition) {
        this.positionProvider = positionProvider;
        this.selectionManager = selectionManager;
        this.downPosition = downPosition;
    }

    @Override
    public final void b(long point, v_2 step) {
        // There are three outcomes: null coordinates call j0_2.a without manager.b(), coordinates
        // failing b() do nothing, and otherwise manager.b() runs before j0_2.a.
        t_2 coordinates = (t_2) positionProvider.invoke();
        i0_2 manager = this.selectionManager;
        if (coordinates != null) {
            if (!coordinates.b()) {
                return;
            }
            manager.b();
        }
        j0_2.a(manager, downPosition);
    }

    @Override
    public final void d(long point) {
        // Unlike b, missing coordinates skip the call here.
        t_2 coordinates = (t_2) positionProvider.invoke();
        if (coordinates != null && coordinates.b()) {
            j0_2.a(selectionManager, downPosition);
        }
    }

    @Override
    public final void onStop() {
        j0_2.a(selectionManager, downPosition);
    }

    @Override
    public final void onCancel() {
        j0_2.a(selectionManager, downPosition);
    }

    @Override
    public final void a() {
    }

    @Override
    public final void c() {
    }
}
