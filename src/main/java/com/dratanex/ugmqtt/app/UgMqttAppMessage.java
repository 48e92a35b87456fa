/*
 * Mutable holder for one message, with its topic, identifier, text or byte payload, and device
 * target.
 */
package com.dratanex.ugmqtt.app;

public class UgMqttAppMessage {
    public int messageType;
    public String topic;
    public String identifier;
    public String payload;
    public byte[] payloadBytes;
    public UgMqttAppDeviceTarget target;

    public UgMqttAppMessage() {
    }
}
