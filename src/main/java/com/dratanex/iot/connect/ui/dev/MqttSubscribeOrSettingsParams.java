package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import com.flyjingfish.android_aop_annotation.utils.CutProviderHolder;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.base.BaseActivity;

import org.koin.core.parameter.ParametersHolderKt;

import functions.NoArgFunction;

import kotlin.Unit;

/**
 * Id 0 subscribes to device messages on an MQTTTestActivity. Any other id builds Koin parameters
 * from a PB610SettingsActivity, so the activity passed must match the id.
 */
public final class MqttSubscribeOrSettingsParams implements NoArgFunction {
    public final int $id;
    public final BaseActivity activity;

    public MqttSubscribeOrSettingsParams(BaseActivity baseActivity, int id) {
        this.$id = id;
        this.activity = baseActivity;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                MQTTTestActivity subscribeDeviceMessage = (MQTTTestActivity) this.activity;
                CutProviderHolder cutProviderHolder = MQTTTestActivity.aspectCache;
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(subscribeDeviceMessage), null, null, new MQTTTestActivity$subscribeDeviceMessage$1(subscribeDeviceMessage, null), 3);
                return Unit.INSTANCE;
            default:
                // A one-element holder whose only value is the device MAC.
                Object[] params = new Object[1];
                PB610SettingsActivity pB610SettingsActivity = (PB610SettingsActivity) this.activity;
                CutProviderHolder cutProviderHolder2 = PB610SettingsActivity.initViewClickCache;
                params[0] = pB610SettingsActivity.getDeviceMac();
                return ParametersHolderKt.parametersOf(params);
        }
    }
}
