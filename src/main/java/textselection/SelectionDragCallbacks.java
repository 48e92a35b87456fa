/*
 * Selection gesture callbacks that ignore the pointer position they receive; when they act, they
 * pass the downPosition fixed at construction to j0_2.a. Each callback except b first reads
 * coordinates from the shared provider and tests b() on them. e and a also call h() or b() on the
 * manager beforehand, d and c return true only when no coordinates exist, and b calls the
 * manager's i().
 */
package textselection;

import androidx.compose.foundation.text.selection.i0_2;
import androidx.compose.foundation.text.selection.j0_2;
import androidx.compose.foundation.text.selection.v_2;
import androidx.compose.ui.layout.t_2;

import com.dratanex.rnmodule.communication.SwitchInvoker;

public final class SelectionDragCallbacks implements androidx.compose.foundation.text.selection.m_2 {
    public final SwitchInvoker positionProvider;
    public final i0_2 selectionManager;
    public final long downPosition;

    public SelectionDragCallbacks(SwitchInvoker positionProvider, i0_2 selectionManager, long downPosition) {
        this.positionProvider = positionProvider;
        this.selectionManager = selectionManager;
        this.downPosition = downPosition;
    }

    @Override
    public final boolean e(long point) {
        // Nothing happens unless coordinates exist and b() holds, and the result is false either
        // way.
        t_2 coordinates = (t_2) positionProvider.invoke();
        if (coordinates != null && coordinates.b()) {
            i0_2 manager = this.selectionManager;
            manager.h();
            j0_2.a(manager, downPosition);
        }
        return false;
    }

    @Override
    public final boolean d(long point, v_2 step) {
        // Null coordinates give true without touching the manager; present coordinates give false,
        // and j0_2.a is called only if b() holds.
        t_2 coordinates = (t_2) positionProvider.invoke();
        if (coordinates != null) {
            if (!coordinates.b()) {
                return false;
            }
            j0_2.a(selectionManager, downPosition);
            return false;
        }
        return true;
    }

    @Override
    public final boolean c(long point) {
        t_2 coordinates = (t_2) positionProvider.invoke();
        if (coordinates != null) {
            if (!coordinates.b()) {
                return false;
            }
            j0_2.a(selectionManager, downPosition);
            return false;
        }
        return true;
    }

    @Override
    public final boolean a(long point, v_2 step, int count) {
        t_2 coordinates = (t_2) positionProvider.invoke();
        if (coordinates != null && coordinates.b()) {
            i0_2 manager = this.selectionManager;
            manager.b();
            j0_2.a(manager, downPosition);
        }
        return false;
    }

    @Override
    public final void b() {
        selectionManager.i();
    }
}
