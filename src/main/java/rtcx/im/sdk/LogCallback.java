/*
 * Receives log lines with an integer level from 0 (trace) up to 5 (critical), where 6 means off;
 * SigConnection forwards native log output here.
 */
package rtcx.im.sdk;

public interface LogCallback {
    public static final int LOG_LEVEL_CRITICAL = 5;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_OFF = 6;
    public static final int LOG_LEVEL_TRACE = 0;
    public static final int LOG_LEVEL_WARN = 3;

    void OnLog(int level, String message);
}
