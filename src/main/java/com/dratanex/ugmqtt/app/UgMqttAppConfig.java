/*
 * Mutable settings passed to UgMqttAppClient.init, which hands the whole object to native and
 * reads autoNetworkMonitorEnabled, networkDiagnosticsEnabled and requireValidatedNetwork itself to
 * start the network monitor.
 */
package com.dratanex.ugmqtt.app;

public class UgMqttAppConfig {
    public String appName;
    public String clientId;
    public String serverUri;
    public String userId;
    public String accessToken;
    public String configPath;
    public int heartbeatInterval;
    /**
     * Ints left at zero equal the DEFAULT constants below: reconnectMode 0 is RECONNECT_DEFAULT,
     * reconnectNetworkRecovery 0 is NETWORK_RECONNECT_DEFAULT, and tlsVerifyMode 0 is
     * TLS_VERIFY_DEFAULT.
     */
    public int reconnectMode;
    public int reconnectMinDelayMs;
    public int reconnectMaxDelayMs;
    public int reconnectMaxAttempts;
    public int reconnectNetworkRecovery;
    public int tlsVerifyMode;
    public int tlsTrustPolicy = TLS_TRUST_BUNDLED;
    public String tlsCustomCaPath;
    public boolean zeroRttEnabled;
    public int zeroRttSessionCacheSize = 256;
    public boolean zeroRttReplayOnReject = true;
    /**
     * These three are read on the Java side; when init gets a null config instead, monitoring is
     * off, diagnostics are off and a validated network is still required.
     */
    public boolean autoNetworkMonitorEnabled = true;
    public boolean requireValidatedNetwork = true;
    public boolean networkDiagnosticsEnabled = false;
    public int gracefulDisconnectTimeoutMs;

    public static final int RECONNECT_DEFAULT = 0;
    public static final int RECONNECT_DISABLED = 1;
    public static final int RECONNECT_FOREVER = 2;
    public static final int RECONNECT_LIMITED = 3;
    public static final int NETWORK_RECONNECT_DEFAULT = 0;
    public static final int NETWORK_RECONNECT_DISABLED = 1;
    public static final int NETWORK_RECONNECT_ENABLED = 2;
    public static final int TLS_VERIFY_DEFAULT = 0;
    public static final int TLS_VERIFY_ENABLED = 1;
    public static final int TLS_VERIFY_DISABLED = 2;
    public static final int TLS_TRUST_BUNDLED = 0;
    public static final int TLS_TRUST_PLATFORM = 1;
    public static final int TLS_TRUST_CUSTOM_FILE = 2;
}
