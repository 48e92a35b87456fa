/*
 * Collects a context menu's item slots in a snapshot list and renders them in order with shared
 * colors. addSlot wraps a label provider, optional content and dismiss callback in a
 * ContextMenuItemContent and appends it. render walks the list inside a restart group and hands
 * each slot the colors and their change bits.
 */
package app.contextmenu;

import androidx.compose.foundation.lazy.layout.o1_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContextMenuSlotHost {
    public final SnapshotStateList<Function3<ContextMenuColors, Composer, Integer, Unit>> slots = new SnapshotStateList<>();

    public static void addSlot(ContextMenuSlotHost contextMenuSlotHost, Function2 labelProvider, ComposableLambdaImpl content, Function0 onDismiss, int mask) {
        // Bit 3 of the defaults mask drops the supplied content.
        ComposableLambdaImpl slotContent;
        if ((mask & 8) != 0) {
            slotContent = null;
        } else {
            slotContent = content;
        }
        SnapshotStateList snapshotStateList = contextMenuSlotHost.slots;
        ContextMenuItemContent ContextMenuItemContent = new ContextMenuItemContent(labelProvider, contextMenuSlotHost, slotContent, onDismiss);
        // Wrapped with a fixed key and tracking on, so each added slot becomes its own composable
        // lambda.
        snapshotStateList.add(new ComposableLambdaImpl(ContextMenuItemContent, -1789283891, true));
    }

    public final void render(ContextMenuColors contextMenuColors, Composer composer, int changed) {
        composer = composer.startRestartGroup(-798501095);
        // Colors take bits 1-3 (4 changed, 2 unchanged) and the host itself bits 4-6 (32 or 16);
        // the caller's changed bits are ORed in.
        int dirty = (composer.changed(contextMenuColors) ? 4 : 2) | changed | (composer.changed(this) ? 32 : 16);
        if (!composer.shouldExecute(dirty & 1, (dirty & 19) != 18)) {
            composer.skipToGroupEnd();
        } else {
            SnapshotStateList<Function3<ContextMenuColors, Composer, Integer, Unit>> snapshotStateList = this.slots;
            int size = snapshotStateList.size();
            for (int i3 = 0; i3 < size; i3++) {
                // Only the colors bits (mask 14) go to each slot, matching the single colors
                // argument a slot reads.
                snapshotStateList.get(i3).invoke(contextMenuColors, composer, Integer.valueOf(dirty & 14));
            }
        }
        RecomposeScopeImpl endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart scope gets a block built from the original changed value, this host and
            // the colors.
            endRestartGroup.block = new o1_2(changed, this, contextMenuColors, 4);
        }
    }
}
