package com.dratanex.ugmqtt.app;

/** The device's reply to a property set, property get or service call, by request id. */
public class UgMqttAppRequestResult {
    public int requestId;
    public int code;
    public UgMqttAppDeviceTarget target;
    public String payload;
    public byte[] payloadBytes;

    public UgMqttAppRequestResult() {
    }
}
