package app.midi;

import androidx.activity.o_2;
import androidx.compose.animation.core.j1_2;

/**
 * Runs one callback of the owner, chosen by kind.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final CallbackHost owner;

    public CallbackRunnable(CallbackHost owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        j1_2 pendingState;
        o_2 backHandler;
        // kind 决定执行 owner 上的哪一个回调
        switch (kind) {
            // Only kind 0 runs backHandler; every other value falls to pendingState.
            case 0:
                backHandler = owner.backHandler;
                // A null callback is skipped without error.
                if (backHandler != null) {
                    backHandler.invoke();
                }
                return;
            default:
                pendingState = owner.pendingState;
                if (pendingState != null) {
                    pendingState.invoke();
                }
                return;
        }
    }
}
