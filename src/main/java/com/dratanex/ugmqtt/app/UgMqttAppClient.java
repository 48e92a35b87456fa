/*
 * Java front end to the native ugmqttsdk_jni library. Every public method is static and forwards
 * to a private native method, so connection, device, RTC and QUIC state lives on the native side.
 * A successful init also keeps the callback and starts a shared network monitor; unInit stops the
 * monitor, tears down the native client and drops the callback. Request-style calls pass a
 * one-element array that native fills with a request id and return that id with the status code in
 * a UgMqttAppRequest. emitNetworkLog routes text to the stored callback's onLog.
 */
package com.dratanex.ugmqtt.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

public final class UgMqttAppClient {
    static {
        // Runs once when the class is initialized, so the first use of any member loads the
        // library; if it cannot be loaded the class fails to initialize and later calls throw as
        // well.
        System.loadLibrary("ugmqttsdk_jni");
    }

    /**
     * Java-side copy of the callback from the last successful init or registerCallback, read by
     * emitNetworkLog; volatile so a write on one thread is seen by others without locking. It is
     * null before any success and after unInit.
     */
    private static volatile UgMqttAppCallback appCallback;
    /**
     * One monitor for the whole process, started by each successful init and stopped by unInit.
     */
    private static final UgMqttAppNetworkMonitor NETWORK_MONITOR = new UgMqttAppNetworkMonitor();

    private UgMqttAppClient() {
    }

    public static int init(@Nullable Context context, @Nullable UgMqttAppConfig config,
                           @Nullable UgMqttAppCallback callback) {
        // Native gets the application context, which lives as long as the process, rather than a
        // possibly short-lived activity; a null context stays null.
        Context appContext = context == null ? null : context.getApplicationContext();
        int code = nativeInit(appContext, config, callback);
        // State changes only when native init returns EC_SUCCESS; on any other code the stored
        // callback and the monitor are left as they were.
        if (code == UgMqttAppConstants.EC_SUCCESS) {
            appCallback = callback;
            // A null config turns off automatic monitoring and diagnostics but still requires a
            // validated network; with a config its three fields decide, and their defaults are
            // true, false and true.
            NETWORK_MONITOR.start(context,
                    config != null && config.autoNetworkMonitorEnabled,
                    config != null && config.networkDiagnosticsEnabled,
                    config == null || config.requireValidatedNetwork);
        }
        return code;
    }

    public static int registerCallback(@Nullable UgMqttAppCallback callback) {
        int code = nativeRegisterCallback(callback);
        // Only a successful native registration replaces the stored copy, so the copy stays in
        // step with what native accepted.
        if (code == UgMqttAppConstants.EC_SUCCESS) {
            appCallback = callback;
        }
        return code;
    }

    @Deprecated
    public static int registerRtcCallback(@NonNull UgMqttAppCallback callback) {
        // Despite its name this overload replaces the main callback through registerCallback. A
        // bare null argument matches both registerRtcCallback overloads and does not compile, so
        // callers pass a typed value.
        return registerCallback(callback);
    }

    public static int registerRtcCallback(@Nullable UgMqttRtcCallback callback) {
        // The RTC callback is held only by native; appCallback is not touched, so emitNetworkLog
        // never reaches it.
        return nativeRegisterRtcCallback(callback);
    }

    public static int unregisterRtcCallback() {
        return nativeUnregisterRtcCallback();
    }

    public static int unInit(@Nullable Context context) {
        // The monitor stops before native teardown, and the stored callback is cleared whatever
        // code native returns.
        NETWORK_MONITOR.stop();
        int code = nativeUnInit();
        appCallback = null;
        return code;
    }

    public static int connect() {
        return nativeConnect();
    }

    public static int disconnect() {
        return nativeDisconnect();
    }

    public static int updateAccessToken(String tokenV2) {
        return nativeUpdateAccessToken(tokenV2);
    }

    public static void setLogLevel(int level) {
        nativeSetLogLevel(level);
    }

    @NonNull
    public static String getVersion() {
        return nativeGetVersion();
    }

    @NonNull
    public static UgMqttAppRequest callService(@NonNull UgMqttAppDeviceTarget target,
                                               @NonNull String serviceId,
                                               @Nullable String params,
                                               int idleTimeoutSecond) {
        // One-element out parameter: native writes the request id into slot 0; if it leaves the
        // slot untouched, the returned request carries id 0 next to the code.
        int[] outId = new int[1];
        int code = nativeCallService(target, serviceId, params, idleTimeoutSecond, outId);
        // Code and id are returned together whatever the code is, so callers check the code before
        // relying on the id.
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest setProperty(@NonNull UgMqttAppDeviceTarget target,
                                               @NonNull String name,
                                               int idleTimeoutSecond) {
        int[] outId = new int[1];
        // Unlike callService, no value string is passed; only the target, the property name and
        // the idle timeout reach native.
        int code = nativeSetProperty(target, name, idleTimeoutSecond, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest getProperty(@NonNull UgMqttAppDeviceTarget target,
                                               @NonNull String name,
                                               int idleTimeoutSecond) {
        int[] outId = new int[1];
        int code = nativeGetProperty(target, name, idleTimeoutSecond, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest subscribeDevice(@NonNull UgMqttAppDeviceTarget target,
                                                   int flags) {
        int[] outId = new int[1];
        // flags reaches native as given; the same out-array pattern as callService returns the
        // request id.
        int code = nativeSubscribeDevice(target, flags, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest unsubscribeDevice(@NonNull UgMqttAppDeviceTarget target,
                                                     int flags) {
        int[] outId = new int[1];
        int code = nativeUnsubscribeDevice(target, flags, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @Nullable
    public static String rtcGetClientId() {
        // The client id may be null, unlike the app and user names, which are marked non-null.
        return nativeRtcGetClientId();
    }

    @NonNull
    public static String rtcGetAppName() {
        return nativeRtcGetAppName();
    }

    @NonNull
    public static String rtcGetUserName() {
        return nativeRtcGetUserName();
    }

    public static int rtcGetState() {
        return nativeRtcGetState();
    }

    @NonNull
    public static UgMqttAppRequest rtcPublish(@NonNull String topic,
                                              @Nullable byte[] message) {
        int[] outId = new int[1];
        int code = nativeRtcPublish(topic, message, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest rtcPublish(@NonNull String topic,
                                              @Nullable String message) {
        // The string is encoded as UTF-8 before it reaches native, so "é" becomes two bytes; a
        // null message stays null rather than becoming an empty array.
        return rtcPublish(topic, message == null ? null : message.getBytes(StandardCharsets.UTF_8));
    }

    @NonNull
    public static UgMqttAppRequest rtcPublishOnStream(long streamId,
                                                      @NonNull String topic,
                                                      @Nullable byte[] message) {
        int[] outId = new int[1];
        // streamId is a 64-bit value of the same kind that openQuicStream returns.
        int code = nativeRtcPublishOnStream(streamId, topic, message, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest rtcPublishOnStream(long streamId,
                                                      @NonNull String topic,
                                                      @Nullable String message) {
        // Same UTF-8 encoding and null handling as the String form of rtcPublish.
        return rtcPublishOnStream(streamId, topic,
                message == null ? null : message.getBytes(StandardCharsets.UTF_8));
    }

    @NonNull
    public static UgMqttAppRequest rtcSubscribe(@NonNull String topic) {
        int[] outId = new int[1];
        int code = nativeRtcSubscribe(topic, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest rtcSubscribeOnStream(long streamId,
                                                        @NonNull String topic) {
        int[] outId = new int[1];
        int code = nativeRtcSubscribeOnStream(streamId, topic, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest rtcUnsubscribe(@NonNull String topic) {
        int[] outId = new int[1];
        int code = nativeRtcUnsubscribe(topic, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest rtcUnsubscribeOnStream(long streamId,
                                                          @NonNull String topic) {
        int[] outId = new int[1];
        int code = nativeRtcUnsubscribeOnStream(streamId, topic, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    /** Returns the QUIC zero-RTT status. */
    public static int getQuicZeroRttStatus() {
        return nativeGetQuicZeroRttStatus();
    }

    /** Enables or disables QUIC zero-RTT. */
    public static int setQuicZeroRttEnabled(boolean enabled) {
        return nativeSetQuicZeroRttEnabled(enabled);
    }

    /** Opens a QUIC stream; the result holds the code and the stream id. */
    @NonNull
    public static UgMqttQuicStreamResult openQuicStream() {
        // A long array because stream ids are 64-bit; slot 0 stays 0 if native does not write it.
        long[] outStreamId = new long[1];
        int code = nativeOpenQuicStream(outStreamId);
        return new UgMqttQuicStreamResult(code, outStreamId[0]);
    }

    /** Close a previously opened QUIC stream. */
    public static int closeQuicStream(long streamId) {
        return nativeCloseQuicStream(streamId);
    }

    /** Publishes early data on the given topic. */
    @NonNull
    public static UgMqttAppRequest publishEarlyData(@NonNull String topic,
                                                    @Nullable byte[] message,
                                                    @NonNull String replayKey) {
        int[] outId = new int[1];
        int code = nativePublishEarlyData(topic, message, replayKey, outId);
        return new UgMqttAppRequest(code, outId[0]);
    }

    @NonNull
    public static UgMqttAppRequest publishEarlyData(@NonNull String topic,
                                                    @Nullable String message,
                                                    @NonNull String replayKey) {
        // Same UTF-8 encoding and null handling as rtcPublish; the replay key is passed on
        // unchanged.
        return publishEarlyData(topic, message == null ? null : message.getBytes(StandardCharsets.UTF_8), replayKey);
    }

    /** Registers the QUIC callback. */
    public static int registerQuicCallback(@Nullable UgMqttQuicCallback callback) {
        // Like the RTC callback, this one is kept only by native and is never used by
        // emitNetworkLog.
        return nativeRegisterQuicCallback(callback);
    }

    /** Clear the QUIC callback. */
    public static int unregisterQuicCallback() {
        return nativeUnregisterQuicCallback();
    }

    /** Tells the native layer whether a network is available. */
    public static int notifyNetworkAvailable(boolean available) {
        return nativeNotifyNetworkAvailable(available);
    }

    /** Tells the native layer whether the app is in the foreground. */
    public static void notifyAppForeground(boolean foreground) {
        nativeNotifyAppForeground(foreground);
    }

    public static void emitNetworkLog(@Nullable String message) {
        // The volatile field is read once, so a concurrent unInit cannot set it to null between
        // the check and the call.
        UgMqttAppCallback callback = appCallback;
        // Text is dropped before a successful init or registerCallback, after unInit, and when the
        // message is null.
        if (callback == null || message == null) {
            return;
        }
        // Runtime exceptions thrown by the listener are swallowed so they do not propagate into
        // the caller; Errors are not caught.
        try {
            callback.onLog(message);
        } catch (RuntimeException ignored) {
        }
    }

    @NonNull
    public static String generateClientId() {
        return nativeGenerateClientId();
    }

    /**
     * Native entry points in ugmqttsdk_jni; each out array they receive is allocated with exactly
     * one slot by the wrappers above.
     */
    private static native int nativeInit(@Nullable Context context,
                                         @Nullable UgMqttAppConfig config,
                                         @Nullable UgMqttAppCallback callback);

    private static native int nativeRegisterCallback(@Nullable UgMqttAppCallback callback);

    private static native int nativeRegisterRtcCallback(@Nullable UgMqttRtcCallback callback);

    private static native int nativeUnregisterRtcCallback();

    private static native int nativeUnInit();

    private static native int nativeConnect();

    private static native int nativeDisconnect();

    private static native int nativeUpdateAccessToken(String tokenV2);

    private static native void nativeSetLogLevel(int level);

    @NonNull
    private static native String nativeGetVersion();

    @NonNull
    private static native String nativeGenerateClientId();

    private static native int nativeCallService(@NonNull UgMqttAppDeviceTarget target,
                                                @NonNull String serviceId,
                                                @Nullable String params,
                                                int idleTimeoutSecond,
                                                @NonNull int[] outId);

    private static native int nativeSetProperty(@NonNull UgMqttAppDeviceTarget target,
                                                @NonNull String name,
                                                int idleTimeoutSecond,
                                                @NonNull int[] outId);

    private static native int nativeGetProperty(@NonNull UgMqttAppDeviceTarget target,
                                                @NonNull String name,
                                                int idleTimeoutSecond,
                                                @NonNull int[] outId);

    private static native int nativeSubscribeDevice(@NonNull UgMqttAppDeviceTarget target,
                                                    int flags,
                                                    @NonNull int[] outId);

    private static native int nativeUnsubscribeDevice(@NonNull UgMqttAppDeviceTarget target,
                                                      int flags,
                                                      @NonNull int[] outId);

    @Nullable
    private static native String nativeRtcGetClientId();

    @NonNull
    private static native String nativeRtcGetAppName();

    @NonNull
    private static native String nativeRtcGetUserName();

    private static native int nativeRtcGetState();

    private static native int nativeRtcPublish(@NonNull String topic,
                                               @Nullable byte[] message,
                                               @NonNull int[] outId);

    private static native int nativeRtcPublishOnStream(long streamId,
                                                       @NonNull String topic,
                                                       @Nullable byte[] message,
                                                       @NonNull int[] outId);

    private static native int nativeRtcSubscribe(@NonNull String topic,
                                                 @NonNull int[] outId);

    private static native int nativeRtcSubscribeOnStream(long streamId,
                                                         @NonNull String topic,
                                                         @NonNull int[] outId);

    private static native int nativeRtcUnsubscribe(@NonNull String topic,
                                                   @NonNull int[] outId);

    private static native int nativeRtcUnsubscribeOnStream(long streamId,
                                                           @NonNull String topic,
                                                           @NonNull int[] outId);

    private static native int nativeGetQuicZeroRttStatus();

    private static native int nativeSetQuicZeroRttEnabled(boolean enabled);

    private static native int nativeOpenQuicStream(@NonNull long[] outStreamId);

    private static native int nativeCloseQuicStream(long streamId);

    private static native int nativePublishEarlyData(@NonNull String topic,
                                                     @Nullable byte[] message,
                                                     @NonNull String replayKey,
                                                     @NonNull int[] outId);

    private static native int nativeRegisterQuicCallback(@Nullable UgMqttQuicCallback callback);

    private static native int nativeUnregisterQuicCallback();

    private static native int nativeNotifyNetworkAvailable(boolean available);

    private static native void nativeNotifyAppForeground(boolean foreground);
}
