package com.dratanex.ugmqtt.app;

/**
 * Callbacks of the RTC channel: connection status, messages on topics the app subscribed, and the
 * results of its topic subscribe, unsubscribe and publish requests (matched by request id).
 */
public abstract class UgMqttRtcCallback {
    public void onConnectStatus(int status, int code) {
    }

    public void onRtcMessage(String topic, String payload, byte[] payloadBytes) {
    }

    public void onRtcSubscribeResult(int requestId, int code, String topic) {
    }

    public void onRtcUnsubscribeResult(int requestId, int code, String topic) {
    }

    public void onRtcPublishResult(int requestId, int code, String topic) {
    }
}
