package com.dratanex.care.domain.channel.ble;

/**
 * Getters only; connection state is reported as BleProtocolConnection.Variant.
 */
public interface BleSessionInfo {
    // region 属性
    String getDeviceId();
    BleProtocolConnection.Variant getConnectionState();
    String getMacAddress() ;
    String getDeviceName() ;
    String getFirmwareVersion();
    // endregion 属性
}
