/*
 * One Function1 class that stands in for two callbacks, told apart by kind. Its invoke passes the
 * captured flag and its own argument to a static handler.
 */
package com.dratanex.device.mqtt.core;

import com.dratanex.iot.connect.viewModel.ScanTargetDevUiState;
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel;

import kotlin.jvm.functions.Function1;

public final class FlagSdkInvoker implements Function1 {
    public final int kind;

    public final boolean flag;

    public FlagSdkInvoker(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 expects an MqttSdkAdapter argument. Every other kind expects a
        // ScanTargetDevUiState, and an argument of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return MqttAppManager.notifyResultOf(this.flag, (MqttSdkAdapter) obj);
            default:
                return ScanTargetDevViewModel.updateUiState(this.flag, (ScanTargetDevUiState) obj);
        }
    }
}
