package com.dratanex.ugmqtt.app;

/** A request accepted (code 0) or refused by the client; its result follows under requestId. */
public class UgMqttAppRequest {
    public final int code;
    public final int requestId;

    public UgMqttAppRequest(int code, int requestId) {
        this.code = code;
        this.requestId = requestId;
    }
}
