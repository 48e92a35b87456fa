/*
 * Function0 that captures an MqttAppManager and a string. When invoked with no arguments, it
 * passes both to one of two static MqttAppManager methods, chosen by kind.
 */
package com.dratanex.device.mqtt.core;

import kotlin.jvm.functions.Function0;

public final class ManagerInvoker implements Function0 {
    public final int kind;

    public final MqttAppManager manager;

    public final String value;

    public ManagerInvoker(MqttAppManager manager, String value, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 takes the Sync variant and every other value takes the default.
        switch (this.kind) {
            case 0:
                return MqttAppManager.missingAdapterResultSync(this.manager, this.value);
            default:
                return MqttAppManager.missingAdapterResult(this.manager, this.value);
        }
    }
}
