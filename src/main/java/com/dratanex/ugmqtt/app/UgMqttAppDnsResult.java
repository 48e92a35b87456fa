/*
 * Immutable outcome of a DNS lookup: one of four status codes and, where the resolver sets
 * STATUS_OK, raw address byte arrays.
 */
package com.dratanex.ugmqtt.app;

final class UgMqttAppDnsResult {
    static final int STATUS_OK = 0;
    static final int STATUS_TIMEOUT = 1;
    static final int STATUS_NOT_FOUND = 2;
    static final int STATUS_FAILED = 3;

    final int status;
    final byte[][] addresses;

    public UgMqttAppDnsResult(int status, byte[][] addresses) {
        this.status = status;
        this.addresses = addresses;
    }

}
