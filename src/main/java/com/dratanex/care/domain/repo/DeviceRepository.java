package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.extra.impl.DeviceExtra;

import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.s1_2;

/**
 * 设备数据仓库接口
 * 定义设备数据的核心操作：
 * - 设备列表获取
 * - 本地设备绑定
 * - 网络设备同步
 */
public interface DeviceRepository extends IRefreshingRepository {
    // ========== 设备列表操作 ==========

    s1_2<List<deviceinfo.DeviceInfo2>> getDeviceListFlow();

    /**
     * 获取设备列表
     */
    Object getDeviceList(Continuation<? super List<? extends deviceinfo.DeviceInfo2>> $completion);

    // ========== 本地设备绑定 ==========

    /**
     * 本地设备绑定
     *
     * @return 绑定结果
     */
    Object bindLocalDevice_hUnOzRk(String deviceName, String masMacAddress, String sn, String productModel, String simplePublicKey, Continuation<? super Result<Unit>> $completion);

    /**
     * The bind, unbind and update calls take the whole DeviceInfo2 and complete with a Result of
     * Unit.
     */
    Object bindLocalBleDevice_gIAlu_s(deviceinfo.DeviceInfo2 deviceInfo, Continuation<? super Result<Unit>> $completion);

    Object unbindDevice_gIAlu_s(deviceinfo.DeviceInfo2 deviceInfo, Continuation<? super Result<Unit>> $completion);

    Object updateDeviceExtra_0E7RQCE(deviceinfo.DeviceInfo2 deviceInfo, DeviceExtra deviceExtra, Continuation<? super Result<Unit>> $completion);

    Object updateDeviceName_0E7RQCE(deviceinfo.DeviceInfo2 deviceInfo, String deviceName, Continuation<? super Result<Unit>> $completion);

    /**
     * queryKey and queryValue travel as a pair; findDeviceByMac and findDeviceBySN take a single
     * value each.
     */
    Object findDeviceByIdentity(String queryKey, String queryValue, Continuation<? super deviceinfo.DeviceInfo2> $completion);

    Object findDeviceByMac(String macAddress, Continuation<? super deviceinfo.DeviceInfo2> $completion);

    Object findDeviceBySN(String serialNumber, Continuation<? super deviceinfo.DeviceInfo2> $completion);

    /**
     * Completes with a Result of Boolean rather than Unit. removeBindInfo is passed alongside the
     * device identifiers.
     */
    Object resetDeviceFactory_hUnOzRk(boolean removeBindInfo, String prdCode, String linkMac, String deviceName, String deviceSn, Continuation<? super Result<Boolean>> $completion);

    /**
     * Completes with plain Unit, so no Result carries the outcome, unlike the bind and update
     * calls.
     */
    Object syncDeviceImages(Map<String, String> map, Continuation<? super Unit> $completion);

    // ========== 网络设备同步 ==========

    /**
     * 获取网络设备列表
     *
     * @param forceRefresh 是否强制刷新
     * @return 设备同步结果
     */
    Object fetchRemoteDevices_gIAlu_s(boolean forceRefresh, Continuation<? super Result<RemoteDevicesResult>> $completion);

    /**
     * The map is keyed by string, and the call completes with plain Unit rather than a Result.
     */
    Object enrichAndUpdateDevices(Map<String, ? extends device.info.DeviceRecord> desiredDeviceMap, Continuation<? super Unit> $completion);

}
