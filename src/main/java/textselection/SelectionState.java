package textselection;

import androidx.compose.ui.layout.t_2;
import androidx.compose.ui.node.NodeCoordinator;
import androidx.compose.ui.text.i0_2;

/** Layout coordinates and text layout result of a selectable text. */
public final class SelectionState {
    /**
     * Shared instance holding neither coordinates nor a text layout.
     */
    public static final SelectionState EMPTY = new SelectionState(null, null);
    public final t_2 coordinates;
    public final i0_2 textLayout;

    public SelectionState(t_2 coordinates, i0_2 textLayout) {
        this.coordinates = coordinates;
        this.textLayout = textLayout;
    }

    /** Copies the state; bit 1 of the mask keeps the old coordinates, bit 2 the old text layout. */
    public static SelectionState copy(SelectionState state, NodeCoordinator coordinates, i0_2 textLayout, int mask) {
        // Example: mask 2 keeps the old text layout and takes the new coordinates; mask 3 keeps
        // both; mask 0 replaces both.
        t_2 newCoordinates = (mask & 1) != 0 ? state.coordinates : coordinates;
        i0_2 newTextLayout = (mask & 2) != 0 ? state.textLayout : textLayout;
        return new SelectionState(newCoordinates, newTextLayout);
    }
}
