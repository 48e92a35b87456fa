/*
 * Returns a new address and region for a SigConnection given an info string; returning null leaves
 * the current values in place.
 */
package rtcx.im.sdk;

public interface UpdateSigAddressCallback {
    SigAddressWrap OnUpdateSigAddress(SigConnection sigConnection, String info);
}
