/*
 * Function1 that pairs a captured flag with an MqttSdkAdapter argument and returns the result of
 * one of two MqttAppManager handlers, picked by kind.
 */
package com.dratanex.device.mqtt.core;

import kotlin.jvm.functions.Function1;

public final class FlagSdkMapper implements Function1 {
    public final int kind;

    public final boolean flag;

    public FlagSdkMapper(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Any kind other than 0 falls to the default branch, and both branches cast the argument
        // the same way.
        switch (this.kind) {
            case 0:
                return MqttAppManager.notifyAvailableResult(this.flag, (MqttSdkAdapter) obj);
            default:
                return MqttAppManager.notifyAdapterResultOf(this.flag, (MqttSdkAdapter) obj);
        }
    }
}
