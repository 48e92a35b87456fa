/*
 * Binder that exposes the MqttService it was constructed with through a public field.
 */
package com.ixleto.iot.appsdk.mqtt.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final MqttService service;

    public ServiceBinder(MqttService mqttService) {
        this.service = mqttService;
    }
}
