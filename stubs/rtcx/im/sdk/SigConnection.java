// Stand-in for the native signaling library (librtcx_imsdk_jni behind rtcx.im.sdk.SigConnection),
// which no registry serves and which cannot load on the JVM. The tree's SigConnection.java loads it
// in a static block, so this class replaces that file in the build; it keeps the same public API
// and, in place of the native side, carries messages between connections of this process in
// memory. A connection is known by the account it logged in with (a device peer logs in with its
// productKey+deviceName); a message to an account reaches every connection logged in with it. A reply (SendMessage with an empty target) goes back to whoever sent the
// request with that sequence number. Before the first message to a target, the connection asks
// its UpdateSigAddress callback for the target's address, as the native library does; with no
// address the message is dropped.
package rtcx.im.sdk;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SigConnection {
    private static final Map<String, Set<SigConnection>> ONLINE = new ConcurrentHashMap<>();
    private static final Map<Long, SigConnection> SENDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1);
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SigConnection-delivery");
        t.setDaemon(true);
        return t;
    });
    private static LogCallback logCallback;

    private LoginCallback connectionCallback;
    private MessageCallback messageCallback;
    private RefreshTokenCallback refreshTokenCb;
    private UpdateSigAddressCallback updateSigAddressCb;
    private String regionInf;
    private String sigAddress;
    private String token;
    private String account;
    private final Set<String> resolvedTargets = ConcurrentHashMap.newKeySet();

    private SigConnection(String sigAddress, String regionInf) {
        this.sigAddress = sigAddress == null ? "" : sigAddress;
        this.regionInf = regionInf == null ? "" : regionInf;
    }

    public static void InitLog(int level, LogCallback callback) {
        logCallback = callback;
    }

    public static String Version() {
        return "in-memory";
    }

    public static SigConnection createClient(String sigAddress, String regionInf, String appId, String userId) {
        return new SigConnection(sigAddress, regionInf);
    }

    public static SigConnection instance(String sigAddress, String regionInf, String userId) {
        return new SigConnection(sigAddress, regionInf);
    }

    public void Destroy() {
        connectionCallback = null;
        updateSigAddressCb = null;
        refreshTokenCb = null;
        disConnect();
    }

    public void DisConnect() {
        disConnect();
    }

    private void disConnect() {
        if (account != null) {
            Set<SigConnection> set = ONLINE.get(account);
            if (set != null) {
                set.remove(this);
            }
        }
        SENDERS.values().removeIf(c -> c == this);
    }

    public long GetNextMsgSequence() {
        return SEQUENCE.getAndIncrement();
    }

    public void Login(String account, byte[] data, LoginCallback loginCallback) {
        this.connectionCallback = loginCallback;
        this.account = account == null ? "" : account;
        this.token = this.account;
        ONLINE.computeIfAbsent(this.account, k -> ConcurrentHashMap.newKeySet()).add(this);
        DELIVERY.execute(() -> {
            LoginCallback callback = connectionCallback;
            if (callback != null) {
                callback.OnLogin(this, 0, "ok".getBytes(), new byte[0]);
            }
        });
    }

    public void Reconnect() {
        if (account != null) {
            ONLINE.computeIfAbsent(account, k -> ConcurrentHashMap.newKeySet()).add(this);
        }
    }

    public void SendMessage(int directionId, int cmdId, long seq, String target, byte[] data, int timeout) {
        if (data == null) {
            return;
        }
        final Set<SigConnection> to;
        if (target == null || target.isEmpty()) {
            SigConnection sender = SENDERS.remove(seq);
            to = sender == null ? null : Collections.singleton(sender);
        } else {
            if (!resolvedTargets.contains(target)) {
                UpdateSigAddressCallback cb = updateSigAddressCb;
                if (cb != null) {
                    SigAddressWrap address = cb.OnUpdateSigAddress(this, target);
                    if (address == null) {
                        log("no address for " + target);
                        return;
                    }
                    sigAddress = address.getSigAddress();
                    regionInf = address.getRegionInf();
                }
                resolvedTargets.add(target);
            }
            to = ONLINE.get(target);
            SENDERS.put(seq, this);
        }
        if (to == null || to.isEmpty()) {
            log("target offline: " + target);
            return;
        }
        Message message = new Message(directionId, cmdId, seq, data);
        for (SigConnection connection : to) {
            DELIVERY.execute(() -> {
                MessageCallback callback = connection.messageCallback;
                if (callback != null) {
                    callback.OnMessage(connection, message);
                }
            });
        }
    }

    public void SetConnectParam(ConnectParam connectParam) {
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

    /** The address and region the connection last resolved (for checks of the address lookup). */
    public String getSigAddress() {
        return sigAddress;
    }

    public String getRegionInf() {
        return regionInf;
    }

    private static void log(String message) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.OnLog(3, message);
        }
    }
}
