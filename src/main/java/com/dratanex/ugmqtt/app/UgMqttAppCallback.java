/*
 * Receives client events through methods that are all empty defaults, so a subclass overrides only
 * the ones it needs; onLog also gets the text that UgMqttAppClient.emitNetworkLog forwards.
 */
package com.dratanex.ugmqtt.app;

public abstract class UgMqttAppCallback {
    public void onConnectStatus(int status, int code) {
    }

    public void onException(int operationId, int exceptionType, String message, byte[] userdata) {
    }

    public void onLog(String logMsg) {
    }

    public void onCallServiceResult(UgMqttAppRequestResult result) {
    }

    public void onSetPropertyResult(UgMqttAppRequestResult result) {
    }

    public void onGetPropertyResult(UgMqttAppRequestResult result) {
    }

    public void onDeviceMessage(UgMqttAppMessage message) {
    }

    public void onDeviceSubscribeResult(UgMqttAppDeviceSubscribeResult result) {
    }
}
