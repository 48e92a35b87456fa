/*
 * Wraps a native signaling client loaded from rtcx_imsdk_jni. Public methods turn null arguments
 * into empty values and delegate to private native methods, while the native side calls the
 * private On* methods, which forward to whatever callbacks are registered. A connection comes from
 * createClient or instance; Login registers the login callback, SendMessage, Reconnect and
 * DisConnect act on the native session, and Destroy clears callback fields before releasing it.
 * Logging is process-wide and set through the static InitLog.
 */
package rtcx.im.sdk;

public class SigConnection {
    /**
     * Static, so one log callback serves every connection in the process.
     */
    private static LogCallback logCallback;
    private LoginCallback connectionCallback;
    private long mObject;
    private MessageCallback messageCallback;
    private RefreshTokenCallback refreshTokenCb;
    private String regionInf;
    private String sigAddress;
    /**
     * Written only by OnRefreshIMToken, which turns a null result into an empty string.
     */
    private String token;
    private UpdateSigAddressCallback updateSigAddressCb;

    static {
        System.loadLibrary("rtcx_imsdk_jni");
    }

    /**
     * Used by instance. Unlike the four-argument constructor, only a null address is replaced;
     * regionInf and userId reach init3 as given.
     */
    private SigConnection(String sigAddress, String regionInf, String userId) {
        if (sigAddress == null) {
            sigAddress = "";
        }
        init3(sigAddress, regionInf, userId);
    }

    /**
     * Stores the callback first, so it is already in place when native logging starts.
     */
    public static void InitLog(int level, LogCallback callback) {
        logCallback = callback;
        logInit(level);
    }

    // The private On* callbacks below are invoked from the native library.
    private static void OnLog(int level, String message) {
        // Copies the field into a local once, so a concurrent InitLog cannot null it between the
        // check and the call.
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.OnLog(level, message);
        }
    }

    private void OnLogin(SigConnection sigConnection, int code, byte[] data, byte[] extra) {
        LoginCallback loginCallback = this.connectionCallback;
        if (loginCallback != null) {
            loginCallback.OnLogin(sigConnection, code, data, extra);
        }
    }

    private void OnMessage(SigConnection sigConnection, Message message) {
        MessageCallback messageCallback = this.messageCallback;
        if (messageCallback != null) {
            messageCallback.OnMessage(sigConnection, message);
        }
    }

    /**
     * Returns false when no refresh callback is registered. Otherwise it stores the returned
     * token, with null becoming an empty string, and returns true, so true means the callback ran
     * even if it produced an empty token.
     */
    private boolean OnRefreshIMToken(SigConnection sigConnection) {
        RefreshTokenCallback refreshTokenCallback = this.refreshTokenCb;
        if (refreshTokenCallback == null) {
            return false;
        }
        this.token = refreshTokenCallback.OnRefreshIMToken(sigConnection);
        if (this.token == null) {
            this.token = "";
        }
        return true;
    }

    /**
     * Returns false at once when no callback is set. Otherwise it adopts a non-null wrap's values,
     * then turns null fields into empty strings, and returns true only for a non-null wrap.
     * Example: a wrap with address "x" and a null region leaves sigAddress "x" and regionInf ""
     * and returns true.
     */
    private boolean OnUpdateSigAddress(SigConnection sigConnection, String info) {
        UpdateSigAddressCallback updateSigAddressCallback = this.updateSigAddressCb;
        if (updateSigAddressCallback == null) {
            return false;
        }
        SigAddressWrap addressWrap = updateSigAddressCallback.OnUpdateSigAddress(sigConnection, info);
        if (addressWrap != null) {
            this.sigAddress = addressWrap.getSigAddress();
            this.regionInf = addressWrap.getRegionInf();
        }
        if (this.sigAddress == null) {
            this.sigAddress = "";
        }
        if (this.regionInf == null) {
            this.regionInf = "";
        }
        return addressWrap != null;
    }

    public static String Version() {
        return version();
    }

    /**
     * Chooses the four-argument constructor, which replaces a null region as well as a null
     * address and then calls init2.
     */
    public static SigConnection createClient(String sigAddress, String regionInf, String appId, String userId) {
        return new SigConnection(sigAddress, regionInf, appId, userId);
    }

    public static SigConnection instance(String sigAddress, String regionInf, String userId) {
        return new SigConnection(sigAddress, regionInf, userId);
    }

    private static native void logInit(int level);

    private static native String version();

    /**
     * Clears the login, address and token callbacks before native teardown, so the matching On*
     * methods find nothing to forward; messageCallback is left as it is.
     */
    public void Destroy() {
        this.connectionCallback = null;
        this.updateSigAddressCb = null;
        this.refreshTokenCb = null;
        destroy();
    }

    public void DisConnect() {
        disConnect();
    }

    public long GetNextMsgSequence() {
        return getNextMsgSequence();
    }

    /**
     * Registers the login callback before starting the native login, so a result that arrives
     * right away has somewhere to go. A null account becomes an empty string and null data becomes
     * an empty array.
     */
    public void Login(String account, byte[] data, LoginCallback loginCallback) {
        this.connectionCallback = loginCallback;
        if (account == null) {
            account = "";
        }
        if (data == null) {
            data = "".getBytes();
        }
        login(account, data);
    }

    public void Reconnect() {
        reconnect();
    }

    /**
     * Returns without sending or reporting anything when data is null; a null target becomes an
     * empty string.
     */
    public void SendMessage(int directionId, int cmdId, long seq, String target, byte[] data, int timeout) {
        if (data == null) {
            return;
        }
        if (target == null) {
            target = "";
        }
        sendMessage(directionId, cmdId, seq, target, data, timeout);
    }

    public void SetConnectParam(ConnectParam connectParam) {
        setConnectParam(connectParam);
    }

    public void SetMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void SetOnRefreshToken(RefreshTokenCallback refreshTokenCallback) {
        this.refreshTokenCb = refreshTokenCallback;
    }

    public void SetOnUpdateSigAddress(UpdateSigAddressCallback updateSigAddressCallback) {
        this.updateSigAddressCb = updateSigAddressCallback;
    }

    /**
     * Runs the native destroy when the object is finalized, whether or not Destroy was called
     * earlier.
     */
    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    private native void destroy();

    private native void disConnect();

    private native long getNextMsgSequence();

    private native void init2(String sigAddress, String regionInf, String appId, String userId);

    private native void init3(String sigAddress, String regionInf, String userId);

    private native void login(String account, byte[] data);

    private native void reconnect();

    private native void sendMessage(int directionId, int cmdId, long seq, String target, byte[] data, int timeout);

    private native void setConnectParam(ConnectParam connectParam);

    /**
     * Used by createClient. Both a null address and a null region are replaced with empty strings
     * before init2.
     */
    private SigConnection(String sigAddress, String regionInf, String appId, String userId) {
        if (sigAddress == null) {
            sigAddress = "";
        }
        if (regionInf == null) {
            regionInf = "";
        }
        init2(sigAddress, regionInf, appId, userId);
    }
}
