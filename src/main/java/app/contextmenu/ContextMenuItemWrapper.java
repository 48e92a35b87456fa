/*
 * Restart callback that draws StatusBadge.LabeledChip again with the label, enabled flag, colors,
 * modifier, content and dismiss action captured when it was created.
 */
package app.contextmenu;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import composeutil.ComposeUtils;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContextMenuItemWrapper implements Function2<Composer, Integer, Unit> {
    public final ContextMenuColors itemColors;
    public final boolean itemEnabled;
    public final String label;
    public final Modifier modifier;
    public final Function3 content;
    public final Function0<Unit> dismissAction;
    /**
     * Change flags of the original call, kept so the re-run can reuse them.
     */
    public final int flags;

    public ContextMenuItemWrapper(String label, boolean itemEnabled, ContextMenuColors itemColors, Modifier modifier, Function3 content, Function0<Unit> dismissAction, int flags) {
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
        // Bit 0 is set on the stored flags before they pass through updateChangedFlags; every
        // other argument is the value captured at construction.
        int i = ComposeUtils.updateChangedFlags(this.flags | 1);
        StatusBadge.LabeledChip(this.label, this.itemEnabled, this.itemColors, this.modifier, this.content, this.dismissAction, composer, i);
        return Unit.INSTANCE;
    }
}
