/*
 * A no-argument callback whose action depends on its id. Id 0 launches a coroutine that sets a
 * property on the MQTT test activity. Any other id starts a device connection from the PB610
 * detail activity. Each branch casts the stored activity, so the activity must be of the type its
 * id expects.
 */
package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.base.BaseActivity;
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import ble.manager.BleManager;

public final class MqttSetPropertyOrConnectAction implements Function0 {
    public final int id;
    public final BaseActivity activity;

    public MqttSetPropertyOrConnectAction(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                MQTTTestActivity activity = (MQTTTestActivity) this.activity;
                // The coroutine is launched in the activity's lifecycle scope, and invoke returns
                // Unit without waiting for setProperty to finish.
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> MQTTTestActivityKt.setProperty(activity, continuation));
                return Unit.INSTANCE;
            default:
                PB610DetailActivity pB610DetailActivity = (PB610DetailActivity) this.activity;
                PB610DeviceDetailViewModel.ConnectionState currentConnectionState = pB610DetailActivity.getViewModel().getCurrentConnectionState();
                // The callback acts only while the state is DISCONNECTED or CONNECTING. In any
                // other state it does nothing.
                if (currentConnectionState == PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED || currentConnectionState == PB610DeviceDetailViewModel.ConnectionState.CONNECTING) {
                    // With Bluetooth off, the user is asked to enable it and no connection is
                    // attempted. connectDevice(true) runs only when Bluetooth is already on.
                    if (!BleManager.Holder.INSTANCE.getInstance().isBluetoothEnabled()) {
                        pB610DetailActivity.requestBluetoothEnable();
                    } else {
                        pB610DetailActivity.getViewModel().connectDevice(true);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
