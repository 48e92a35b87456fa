package com.dratanex.ugmqtt.app;

public final class R {
    private R() {
    }
}
