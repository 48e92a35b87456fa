/*
 * Delivery token for a published MQTT message: extends MqttToken with the message it tracks and
 * implements Paho's IMqttDeliveryToken by returning that message.
 */
package com.ixleto.iot.appsdk.mqtt.service;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class DeliveryTokenImpl extends MqttToken implements IMqttDeliveryToken {
    public final MqttMessage message;

    public DeliveryTokenImpl(MqttAndroidClient mqttAndroidClient, Object invocationContext, IMqttActionListener listener, MqttMessage message) {
        super(mqttAndroidClient, invocationContext, listener);
        // The constructor assigns the caller's message object directly, so later changes to it
        // show through getMessage.
        this.message = message;
    }

    @Override // org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
    public final MqttMessage getMessage() {
        return this.message;
    }
}
