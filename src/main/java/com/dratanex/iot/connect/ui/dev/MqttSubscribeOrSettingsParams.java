/*
 * Id 0 launches a coroutine that subscribes to device messages on the MQTT test activity. Any
 * other id returns a Koin parameters holder that carries the settings activity's device MAC. The
 * two branches return different kinds of value, so a caller that reads the result must use it with
 * the matching id.
 */
package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.base.BaseActivity;

import org.koin.core.parameter.ParametersHolderKt;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class MqttSubscribeOrSettingsParams implements Function0 {
    public final int id;
    public final BaseActivity activity;

    public MqttSubscribeOrSettingsParams(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // The activity is captured once so that the coroutine lambda can use it.
                MQTTTestActivity subscribeDeviceMessage = (MQTTTestActivity) this.activity;
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(subscribeDeviceMessage), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SubscribeDeviceMessageKt.subscribeDeviceMessage(subscribeDeviceMessage, continuation));
                return Unit.INSTANCE;
            default:
                // The holder carries exactly one value, the MAC, at index 0.
                Object[] params = new Object[1];
                PB610SettingsActivity pB610SettingsActivity = (PB610SettingsActivity) this.activity;
                params[0] = pB610SettingsActivity.getDeviceMac();
                // This branch returns the parameters holder instead of Unit.
                return ParametersHolderKt.parametersOf(params);
        }
    }
}
