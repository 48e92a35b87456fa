/*
 * Id 0 launches a coroutine in the MQTT test activity's lifecycle scope that calls a service.
 * Every other id only logs a notice.
 */
package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class MqttTestActivityAction implements Function0 {
    public final int id;
    public final MQTTTestActivity activity;

    public MqttTestActivityAction(MQTTTestActivity mQTTTestActivity, int id) {
        this.id = id;
        this.activity = mQTTTestActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // invoke returns Unit as soon as the coroutine is launched, not when callService
                // completes.
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> MQTTTestActivityKt.callService(activity, continuation));
                return Unit.INSTANCE;
            default:
                // This branch starts no coroutine and makes no MQTT call. It only appends a fixed
                // notice to the activity's log.
                activity.appendLog("功能已禁用");
                return Unit.INSTANCE;
        }
    }
}
