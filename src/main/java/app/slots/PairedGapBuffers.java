/*
 * Holds two independent GroupGapBuffer instances, primary and secondary, both created with this
 * object and never reassigned.
 */
package app.slots;

import app.webview.compat.AbstractEncoder;

public final class PairedGapBuffers extends AbstractEncoder {
    public final app.slots.GroupGapBuffer primary = new app.slots.GroupGapBuffer();
    public final app.slots.GroupGapBuffer secondary = new app.slots.GroupGapBuffer();

    public PairedGapBuffers() {
        super(0);
    }
}
