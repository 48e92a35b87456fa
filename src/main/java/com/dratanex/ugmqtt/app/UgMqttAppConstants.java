/*
 * Integer codes shared by the client API and its callbacks: message kinds, connection states, log
 * levels, device subscription operations and flags, error codes, exception types, and QUIC
 * zero-RTT and early-publish outcomes. The Java client compares only EC_SUCCESS, as the success
 * result of init and registerCallback; the other values are returned or passed through unchanged.
 */
package com.dratanex.ugmqtt.app;

public final class UgMqttAppConstants {
    private UgMqttAppConstants() {
    }

    public static final int MSG_PROPERTY_POST = 1;
    public static final int MSG_EVENT_POST = 2;
    public static final int MSG_RAW = 3;
    public static final int MSG_RTC = 4;

    public static final int CONNECT_DISCONNECTED = 0;
    public static final int CONNECT_CONNECTING = 1;
    public static final int CONNECT_CONNECTED = 2;
    public static final int CONNECT_RECONNECTING = 3;

    public static final int EXCEPTION_NONE = 0;
    public static final int EXCEPTION_INTERNAL = 13;

    /**
     * Levels rise from TRACE at 0 to FATAL at 5 in steps of one.
     */
    public static final int LOG_TRACE = 0;
    public static final int LOG_DEBUG = 1;
    public static final int LOG_INFO = 2;
    public static final int LOG_WARNING = 3;
    public static final int LOG_ERROR = 4;
    public static final int LOG_FATAL = 5;

    public static final int DEVICE_SUB_OP_SUBSCRIBE = 1;
    public static final int DEVICE_SUB_OP_UNSUBSCRIBE = 2;
    public static final int SUB_PROPERTY_POST = 1;
    public static final int SUB_EVENT_POST = 2;
    public static final int SUB_SERVICE_REPLY = 4;
    /**
     * Each SUB_ flag is a distinct bit, so SUB_ALL is 1 | 2 | 4 = 7, and any subset can be
     * combined with OR; property and event posts together give 3.
     */
    public static final int SUB_ALL = (SUB_PROPERTY_POST | SUB_EVENT_POST | SUB_SERVICE_REPLY);

    /**
     * Zero means success and every failure code shown is negative, grouped by hundreds: -5000s for
     * arguments, memory and state, -5200 for JSON parsing, and -5300s for sending and the MQTT
     * session.
     */
    public static final int EC_FAILED = -1;
    public static final int EC_SUCCESS = 0;

    public static final int EC_NULL_POINTER = -5000;
    public static final int EC_PARAM_NOT_ENOUGH = -5001;
    public static final int EC_MEM_ALLOC_FAILED = -5002;
    public static final int EC_NOT_INIT = -5003;
    public static final int EC_STATUS_NOT_READY = -5004;
    public static final int EC_MSG_TOO_LONG = -5005;

    public static final int EC_PARSE_JSON_FAILED = -5200;

    public static final int EC_SEND_MESSAGE_FAILED = -5300;
    public static final int EC_WAIT_RESPONSE_TIMEOUT = -5301;
    public static final int EC_MQTT_DISCONNECTED = -5302;
    public static final int EC_MQTT_QUEUE_FULL = -5303;
    public static final int EC_MQTT_BROKER_REJECTED = -5304;
    public static final int EC_MQTT_NO_MATCHING_SUBSCRIBERS = -5305;

    // MQTT v5 PUBACK reason code.
    public static final int MQTT_PUBACK_REASON_NO_MATCHING_SUBSCRIBERS = 0x10;

    /**
     * Numbered 1 to 12, between EXCEPTION_NONE (0) and EXCEPTION_INTERNAL (13) declared above, so
     * the exception types form one range from 0 to 13.
     */
    public static final int EXCEPTION_CONNECT_BUILD_FAILED = 1;
    public static final int EXCEPTION_MQTT_CLIENT_CREATE_FAILED = 2;
    public static final int EXCEPTION_MQTT_CONNECT_UNCLASSIFIED = 3;
    public static final int EXCEPTION_MQTT_DNS_FAILED = 4;
    public static final int EXCEPTION_MQTT_TCP_CONNECT_FAILED = 5;
    public static final int EXCEPTION_MQTT_TLS_FAILED = 6;
    public static final int EXCEPTION_MQTT_CONNECT_TIMEOUT = 7;
    public static final int EXCEPTION_MQTT_AUTH_FAILED = 8;
    public static final int EXCEPTION_MQTT_BROKER_REJECTED = 9;
    public static final int EXCEPTION_MQTT_DISCONNECTED = 10;
    public static final int EXCEPTION_RESUBSCRIBE_FAILED = 11;
    public static final int EXCEPTION_UNMATCHED_REPLY = 12;

    /**
     * Values run from 0 to 4 with no gaps.
     */
    public static final int QUIC_ZERO_RTT_DISABLED = 0;
    public static final int QUIC_ZERO_RTT_UNAVAILABLE = 1;
    public static final int QUIC_ZERO_RTT_ATTEMPTED = 2;
    public static final int QUIC_ZERO_RTT_ACCEPTED = 3;
    public static final int QUIC_ZERO_RTT_REJECTED = 4;

    /**
     * Zero is the INVALID path, so an int left unset reads as invalid rather than as a real path.
     */
    public static final int EARLY_PUBLISH_PATH_INVALID = 0;
    public static final int EARLY_PUBLISH_PATH_ZERO_RTT_ACCEPTED = 1;
    public static final int EARLY_PUBLISH_PATH_ONE_RTT_FALLBACK = 2;
    public static final int EARLY_PUBLISH_PATH_ONE_RTT_REPLAY_AFTER_REJECT = 3;
    public static final int EARLY_PUBLISH_PATH_CONNECT_REJECTED = 4;

    /**
     * Certainty has no zero entry, so an unset 0 matches none of the three values.
     */
    public static final int EARLY_PUBLISH_CERTAINTY_CONFIRMED = 1;
    public static final int EARLY_PUBLISH_CERTAINTY_DEFINITE_FAILURE = 2;
    public static final int EARLY_PUBLISH_CERTAINTY_UNKNOWN = 3;
}
