/*
 * Carries four connection settings that are set through setters and have no getters; SigConnection
 * hands the whole object to a native call.
 */
package rtcx.im.sdk;

public class ConnectParam {
    private int connectTimeout;
    private int heartbeatInterval;
    private int heartbeatTimeoutCount;
    private int reconnectInterval;

    public void setConntectTimeoutSeconds(int seconds) {
        this.connectTimeout = seconds;
    }

    public void setHeartbeatSeconds(int seconds) {
        this.heartbeatInterval = seconds;
    }

    /**
     * A count, whereas the other three setters take a number of seconds.
     */
    public void setHeartbeatTimeoutCount(int count) {
        this.heartbeatTimeoutCount = count;
    }

    public void setReconnectSeconds(int seconds) {
        this.reconnectInterval = seconds;
    }
}
