/*
 * Function1 that receives a CommandResult, stores it as the current value of the manager's
 * batteryFlow and returns Unit.
 */
package com.dratanex.device.usb;

import com.dratanex.care.domain.model.CommandResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CommandResultHandler implements Function1<CommandResult, Unit> {
    public final int kind;

    public final USBDeviceManager manager;

    public CommandResultHandler(USBDeviceManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(CommandResult result) {
        // Both branches do the same thing, so kind does not change the effect. Each call
        // overwrites whatever value batteryFlow held before.
        switch (this.kind) {
            case 0:
                // The polling lambda publishes the status as the device status (batteryFlow).
                this.manager.batteryFlow.setValue(result);
                return Unit.INSTANCE;
            default:
                this.manager.batteryFlow.setValue(result);
                return Unit.INSTANCE;
        }
    }
}
