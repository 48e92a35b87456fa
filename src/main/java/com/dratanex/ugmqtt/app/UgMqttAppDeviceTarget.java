/*
 * Plain mutable pair that names a device by product key and device name; both constructors leave
 * the fields settable.
 */
package com.dratanex.ugmqtt.app;

public class UgMqttAppDeviceTarget {
    public String productKey;
    public String deviceName;

    public UgMqttAppDeviceTarget() {
    }

    public UgMqttAppDeviceTarget(String productKey, String deviceName) {
        this.productKey = productKey;
        this.deviceName = deviceName;
    }
}
