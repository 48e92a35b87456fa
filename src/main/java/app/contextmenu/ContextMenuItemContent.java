/*
 * One context menu item as a composable slot. It resolves its label from the label provider and
 * requires it to be non-blank. It then passes label, colors, body content and dismiss callback to
 * the shared item composable in ContextMenuLambdas.
 */
package app.contextmenu;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import checks.Preconditions;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class ContextMenuItemContent implements Function3<ContextMenuColors, Composer, Integer, Unit> {
    public final Function2<? super Composer, ? super Integer, String> labelProvider;
    public final ContextMenuSlotHost slotHost;
    public final Function3 bodyContent;
    public final Function0<Unit> onDismiss;

    public ContextMenuItemContent(Function2<? super Composer, ? super Integer, String> labelProvider, ContextMenuSlotHost slotHost, Function3 bodyContent, Function0<Unit> onDismiss) {
        this.labelProvider = labelProvider;
        this.slotHost = slotHost;
        this.bodyContent = bodyContent;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Unit invoke(ContextMenuColors colors, Composer composer, Integer num) {
        invoke(colors, composer, num.intValue());
        return Unit.INSTANCE;
    }

    private void invoke(ContextMenuColors colors, Composer composer, int changed) {
        // When the caller left the colors bits unset, they are set here: 4 if colors differ from
        // the last composition, 2 if not.
        if ((changed & 6) == 0) {
            changed |= composer.changed(colors) ? 4 : 2;
        }
        if (!composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
            composer.skipToGroupEnd();
            return;
        }
        String label = this.labelProvider.invoke(composer, 0);
        if (StringsKt.isBlank(label)) {
            // A blank label, such as an empty or whitespace-only string, reaches this precondition
            // failure.
            Preconditions.checkFailed("Label must not be blank");
        }
        // Shifting changed left by 9 and masking with 7168 moves the colors bits from slot 0 (bits
        // 1-3) to slot 3 (bits 10-12), the fourth argument's position.
        ContextMenuLambdas.contextMenuItem.invoke(Modifier.Companion, label, Boolean.TRUE, colors, this.bodyContent, this.onDismiss, composer, changed << 9 & 7168);
    }
}
