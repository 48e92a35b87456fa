/*
 * Thin wrapper around one GroupGapBuffer. isEmpty, clear and applyChanges are forwarded unchanged
 * to it, and callers push groups through the public final gapBuffer field, which is never
 * replaced.
 */
package app.slots;

import androidx.compose.runtime.composer.gapbuffer.k_2;
import androidx.compose.runtime.internal.l_2;

import app.webview.compat.AbstractEncoder;

public final class SlotTableProxy extends AbstractEncoder {
    public final GroupGapBuffer gapBuffer = new GroupGapBuffer();

    public final boolean isEmpty() {
        return this.gapBuffer.isEmpty();
    }

    public final void clear() {
        this.gapBuffer.clear();
    }

    public final void applyChanges(androidx.compose.runtime.b_2<?> applier, k_2 writer, l_2 manager, SlotTableInspector slotTableInspector) {
        this.gapBuffer.applyChanges(applier, writer, manager, slotTableInspector);
    }
}
