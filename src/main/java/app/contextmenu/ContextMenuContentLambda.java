/*
 * Composable body that builds and draws a context menu's items. It keeps one remembered
 * ContextMenuSlotHost across recompositions, refills its slots through the builder, then has the
 * host render them with the stored colors.
 */
package app.contextmenu;

import androidx.compose.foundation.layout.r_2;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContextMenuContentLambda implements Function3<r_2, Composer, Integer, Unit> {
    public final Function1<? super ContextMenuSlotHost, Unit> builder;
    public final ContextMenuColors colors;

    public ContextMenuContentLambda(Function1<? super ContextMenuSlotHost, Unit> builder, ContextMenuColors contextMenuColors) {
        this.builder = builder;
        this.colors = contextMenuColors;
    }

    @Override
    public final Unit invoke(r_2 scope, Composer composer, Integer num) {
        int intValue = num.intValue();
        // The low bits of num are the change flags; when they show nothing changed and skipping is
        // allowed, the group is skipped.
        if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            Object rememberedValue = composer.rememberedValue();
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new ContextMenuSlotHost();
                composer.updateRememberedValue(rememberedValue);
            }
            ContextMenuSlotHost host = (ContextMenuSlotHost) rememberedValue;
            // Clearing first keeps slots from piling up, since each pass would otherwise append
            // the same items again to the remembered host.
            host.slots.clear();
            this.builder.invoke(host);
            host.render(this.colors, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
