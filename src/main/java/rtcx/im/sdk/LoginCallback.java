/*
 * Receives a login result for a SigConnection as a code plus two byte arrays.
 */
package rtcx.im.sdk;

public interface LoginCallback {
    void OnLogin(SigConnection sigConnection, int code, byte[] data, byte[] extra);
}
