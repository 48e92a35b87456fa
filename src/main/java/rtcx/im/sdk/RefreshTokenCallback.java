/*
 * Supplies a new token string for a SigConnection; SigConnection stores a null result as an empty
 * string.
 */
package rtcx.im.sdk;

public interface RefreshTokenCallback {
    String OnRefreshIMToken(SigConnection sigConnection);
}
