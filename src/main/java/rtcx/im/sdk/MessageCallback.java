/*
 * Receives an incoming Message along with the SigConnection that delivered it.
 */
package rtcx.im.sdk;

public interface MessageCallback {
    void OnMessage(SigConnection sigConnection, Message message);
}
