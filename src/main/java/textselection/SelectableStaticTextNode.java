/*
 * Wraps a StaticTextNode built from the same text arguments and forwards measurement, intrinsic
 * sizes and drawing to it unchanged, adding only selection tracking. When G receives new
 * coordinates, it writes them into the controller's lastState and then calls the controller's
 * selection manager, so the selection follows layout. A controller is required, and construction
 * fails without one.
 */
package textselection;

import androidx.compose.ui.graphics.b0_2;
import androidx.compose.ui.layout.m0_2;
import androidx.compose.ui.layout.o0_2;
import androidx.compose.ui.layout.p0_2;
import androidx.compose.ui.node.LayoutNodeDrawScope;
import androidx.compose.ui.node.LookaheadCapablePlaceable;
import androidx.compose.ui.node.NodeCoordinator;
import androidx.compose.ui.node.t_2;
import androidx.compose.ui.text.l0_2;

import checks.Checks;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.functions.Function1;

/**
 * Text node that delegates measuring and drawing to a {@link StaticTextNode} and reports its
 * coordinates to the selection controller.
 */
public final class SelectableStaticTextNode extends androidx.compose.ui.node.h implements t_2, androidx.compose.ui.node.l_2,
        androidx.compose.ui.node.n_2 {
    public SelectionRememberObserver selectionController;
    /**
     * Built once in the constructor; each measure and draw override calls it with its own
     * arguments and returns its result.
     */
    public final StaticTextNode delegate;

    public SelectableStaticTextNode(androidx.compose.ui.text.b_2 text, l0_2 style,
            androidx.compose.ui.text.font.i_2.a_2 fontFamilyResolver, Function1 onTextLayout, int overflow,
            boolean softWrap, int maxLines, int minLines, List placeholders, Function1 onPlaceholderLayout,
            SelectionRememberObserver selectionController, b0_2 color) {
        this.selectionController = selectionController;
        StaticTextNode node = new StaticTextNode(text, style, fontFamilyResolver, onTextLayout, overflow, softWrap,
                maxLines, minLines, placeholders, onPlaceholderLayout, selectionController, color, null);
        n2(node);
        delegate = node;
        // The check runs after the delegate is created, so a null controller still ends
        // construction through Checks.fail and the throw that follows.
        if (this.selectionController == null) {
            Checks.fail("Do not use SelectionCapableStaticTextModifier unless selectionController != null");
            throw new KotlinNothingValueException();
        }
    }

    @Override
    public final int A(LookaheadCapablePlaceable placeable, androidx.compose.ui.layout.p_2 measurable, int size) {
        return delegate.A(placeable, measurable, size);
    }

    @Override
    public final int B(LookaheadCapablePlaceable placeable, androidx.compose.ui.layout.p_2 measurable, int size) {
        return delegate.B(placeable, measurable, size);
    }

    @Override
    public final void G(NodeCoordinator coordinates) {
        // Mask 2 keeps the old text layout and takes the new coordinates, so a state of
        // (oldCoords, layoutA) becomes (coordinates, layoutA), and the null argument is ignored.
        SelectionRememberObserver controller = this.selectionController;
        if (controller != null) {
            // Remember the new layout coordinates for the selection.
            controller.lastState = SelectionState.copy(controller.lastState, coordinates, null, 2);
            // The selection manager is called only after lastState already holds the new
            // coordinates.
            controller.selectionManager.f();
        }
    }

    @Override
    public final boolean c2() {
        return false;
    }

    @Override
    public final o0_2 d(p0_2 scope, m0_2 measurable, long constraints) {
        return delegate.d(scope, measurable, constraints);
    }

    @Override
    public final int e(LookaheadCapablePlaceable placeable, androidx.compose.ui.layout.p_2 measurable, int size) {
        return delegate.e(placeable, measurable, size);
    }

    @Override
    public final void k(LayoutNodeDrawScope scope) {
        delegate.k(scope);
    }

    @Override
    public final int x(LookaheadCapablePlaceable placeable, androidx.compose.ui.layout.p_2 measurable, int size) {
        return delegate.x(placeable, measurable, size);
    }
}
