/*
 * Runnable that fires one of two optional callbacks held by a UsbMidiDeviceManager. The callback
 * is fetched from the owner each time run executes, not at construction, so whatever is set on the
 * owner then is what gets invoked.
 */
package app.midi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final UsbMidiDeviceManager owner;

    public CallbackRunnable(UsbMidiDeviceManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Function0<Unit> pendingState;
        Function0<Unit> backHandler;
        // kind 决定执行 owner 上的哪一个回调
        switch (kind) {
            // Kind 0 runs the back handler, and every other kind value falls to the pending-state
            // callback; a null callback is simply skipped.
            case 0:
                backHandler = owner.getBackHandler();
                if (backHandler != null) {
                    backHandler.invoke();
                }
                return;
            default:
                pendingState = owner.getPendingState();
                if (pendingState != null) {
                    pendingState.invoke();
                }
                return;
        }
    }
}
