package app.contextmenu;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import composeutil.ComposeUtils;

import functions.FlowTransform3;
import functions.NoArgFunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart block that calls LabeledChip again with the captured arguments when its scope
 * recomposes. The Integer argument is ignored.
 */
public final class ContextMenuItemWrapper implements Function2<Composer, Integer, Unit> {
    public final ContextMenuColors itemColors;
    public final boolean itemEnabled;
    public final String label;
    public final Modifier modifier;
    public final FlowTransform3 content;
    public final NoArgFunction<Unit> dismissAction;
    public final int flags;

    public ContextMenuItemWrapper(String label, boolean itemEnabled, ContextMenuColors itemColors, Modifier modifier, FlowTransform3 content, NoArgFunction<Unit> dismissAction, int flags) {
        this.label = label;
        this.itemEnabled = itemEnabled;
        this.itemColors = itemColors;
        this.modifier = modifier;
        this.content = content;
        this.dismissAction = dismissAction;
        this.flags = flags;
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        // Setting bit 0 forces the chip to execute rather than skip. The stored flags pass through
        // updateChangedFlags before reuse.
        int i = ComposeUtils.updateChangedFlags(this.flags | 1);
        StatusBadge.LabeledChip(this.label, this.itemEnabled, this.itemColors, this.modifier, this.content, this.dismissAction, composer, i);
        return Unit.INSTANCE;
    }
}
