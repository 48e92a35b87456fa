/*
 * Eight-argument body behind ContextMenuLambdas.contextMenuItem. It unboxes label, enabled flag,
 * colors, content, dismiss action, composer and change flags, works out which arguments changed,
 * then either draws a StatusBadge.LabeledChip or skips.
 */
package app.contextmenu;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import functions.ScreenFooterLambda;

import kotlin.Unit;

public final class ContextMenuPreviewLambda implements ScreenFooterLambda {

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8) {
        invoke1((String) obj2, ((Boolean) obj3).booleanValue(), (ContextMenuColors) obj4, (Function3) obj5, (Function0) obj6, (Composer) obj7, ((Integer) obj8).intValue());
        return Unit.INSTANCE;
    }

    // The first (receiver) argument is not used; the item is always built on the default modifier.
    private void invoke1(String label, boolean enabled, ContextMenuColors itemColors,
                         Function3 content, Function0 dismissAction,
                         Composer composer, int changed) {
        Modifier modifier = Modifier.Companion;
        int dirty;
        // Each argument owns three bits, starting at bit 1. Where the caller left a slot unset,
        // the composer decides: the higher value means changed and the lower unchanged, so label
        // gets 32 or 16.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(label) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changed(enabled) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composer.changed(itemColors) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            dirty |= composer.changedInstance(content) ? 16384 : 8192;
        }
        if ((changed & 196608) == 0) {
            dirty |= composer.changedInstance(dismissAction) ? 131072 : 65536;
        }
        // Skipping is possible only when every argument is marked unchanged, which makes the
        // masked bits equal 599186.
        if (composer.shouldExecute(dirty & 1, (599187 & dirty) != 599186)) {
            // Repacks the bits in LabeledChip's parameter order. Shifting right by 3 and masking
            // with 1022 moves label, enabled and colors down one slot. Shifting left by 9 and
            // masking with 7168 puts the modifier bits in the fourth slot. Content and dismiss
            // bits stay where they are.
            StatusBadge.LabeledChip(label, enabled, itemColors, modifier, content, dismissAction, composer, (dirty & 458752) | ((dirty >> 3) & 1022) | ((dirty << 9) & 7168) | (57344 & dirty));
        } else {
            composer.skipToGroupEnd();
        }
    }
}
