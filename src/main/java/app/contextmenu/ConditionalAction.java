package app.contextmenu;

import functions.NoArgFunction;

import kotlin.Unit;

/**
 * Runs the action only if enabled was true at construction, otherwise does nothing. Enabled is
 * final, so a change needs a new instance.
 */
public final class ConditionalAction implements NoArgFunction<Unit> {
    public final boolean enabled;
    public final NoArgFunction<Unit> action;

    public ConditionalAction(boolean enabled, NoArgFunction<Unit> action) {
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
