/*
 * Plain mutable holder for the outcome of a device subscribe request, with public fields and no
 * behavior.
 */
package com.dratanex.ugmqtt.app;

public class UgMqttAppDeviceSubscribeResult {
    public int requestId;
    public int operation;
    public UgMqttAppDeviceTarget target;
    public int code;
    public String detail;
    public byte[] detailBytes;
    public int subscribeFlags;

    public UgMqttAppDeviceSubscribeResult() {
    }
}
