package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.base.BaseActivity;
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel;

import functions.NoArgFunction;

import kotlin.Unit;

import ble.BleManagerHolder;

/**
 * Id 0 sets a property from MQTTTestActivity in its lifecycle scope. Any other id is the connect
 * action of PB610DetailActivity.
 */
public final class MqttSetPropertyOrConnectAction implements NoArgFunction {
    public final int $id;
    public final BaseActivity activity;

    public MqttSetPropertyOrConnectAction(BaseActivity baseActivity, int id) {
        this.$id = id;
        this.activity = baseActivity;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                MQTTTestActivity activity = (MQTTTestActivity) this.activity;
                CutProviderHolder cutProviderHolder = MQTTTestActivity.aspectCache;
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new MQTTTestActivity$setProperty$1(activity, null), 3);
                return Unit.INSTANCE;
            default:
                PB610DetailActivity pB610DetailActivity = (PB610DetailActivity) this.activity;
                CutProviderHolder cutProviderHolder2 = PB610DetailActivity.initView4ClickHook;
                PB610DeviceDetailViewModel.ConnectionState currentConnectionState = pB610DetailActivity.getViewModel().getCurrentConnectionState();
                // Only a device that is disconnected or still connecting triggers a connect. In
                // every other state the click does nothing.
                if (currentConnectionState == PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED || currentConnectionState == PB610DeviceDetailViewModel.ConnectionState.CONNECTING) {
                    // With Bluetooth off, the user is asked to enable it and no connect is
                    // attempted on this click.
                    if (!BleManagerHolder.ScannerHolder.INSTANCE.isBluetoothEnabled()) {
                        pB610DetailActivity.requestBluetoothEnable();
                    } else {
                        pB610DetailActivity.getViewModel().connectDevice(true, true);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
