package com.dratanex.care.domain.repo;

import java.util.List;

import kotlinx.coroutines.flow.s1_2;

/**
 * 设备通道仓库接口
 */
public interface BleSessionRepository {
    // region 设备会话管理

    /**
     * 创建设备会话
     * 
     * @param deviceId 设备ID
     * @param model 设备型号
     * @return 蓝牙连接对象
     */
    com.dratanex.care.domain.channel.ble.BleProtocolConnection createDeviceSession(String deviceId, app.device.product.PowerBankModel model);

    /**
     * stopScan takes a ScanListener too, so callers keep the same listener reference to stop this
     * scan.
     */
    void startScan_VtjQ1oo(long duration, ScanListener scanListener);
    /**
     * 停止扫描
     */
    void stopScan(ScanListener scanListener);
    /**
     * 获取蓝牙可用状态Flow
     * @return 蓝牙可用状态Flow
     */
    s1_2<Boolean> getBluetoothEnabledFlow();
    
    /**
     * 获取设备会话
     * 
     * @param deviceId 设备ID
     * @return 设备会话
     */
    com.dratanex.care.domain.channel.ble.BleProtocolConnection getDeviceSession(String deviceId);
    
    /**
     * 释放设备和会话
     * 
     * @param deviceId 设备ID
     */
    void releaseDevice(String deviceId);

    /**
     * Takes the whole device list at once; the wildcard accepts lists of any DeviceInfo2 subtype.
     */
    void checkDeviceReleased(List<? extends deviceinfo.DeviceInfo2> devices);
    // endregion 设备会话管理
}
