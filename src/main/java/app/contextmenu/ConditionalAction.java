/*
 * Callback that runs the wrapped action only if enabled was true at construction; a disabled
 * instance does nothing, and both paths return Unit.
 */
package app.contextmenu;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class ConditionalAction implements Function0<Unit> {
    public final boolean enabled;
    public final Function0<Unit> action;

    public ConditionalAction(boolean enabled, Function0<Unit> action) {
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public Unit invoke() {
        if (this.enabled) {
            this.action.invoke();
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
