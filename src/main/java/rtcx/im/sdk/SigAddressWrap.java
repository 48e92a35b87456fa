/*
 * Pairs a signaling address with a region string; UpdateSigAddressCallback returns it and
 * SigConnection takes over both values.
 */
package rtcx.im.sdk;

public class SigAddressWrap {
    private String regionInf;
    private String sigAddress;

    public SigAddressWrap() {
    }

    public String getRegionInf() {
        return this.regionInf;
    }

    public String getSigAddress() {
        return this.sigAddress;
    }

    public void setRegionInf(String regionInf) {
        this.regionInf = regionInf;
    }

    public void setSigAddress(String sigAddress) {
        this.sigAddress = sigAddress;
    }

    /**
     * Takes the address first and the region second, the reverse of the field declaration order.
     */
    public SigAddressWrap(String sigAddress, String regionInf) {
        this.sigAddress = sigAddress;
        this.regionInf = regionInf;
    }
}
