package com.dratanex.care.domain.repo;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

/**
 * 提供物的查询/更新能力
 */
public interface DevicePropertyRepository extends RepositoryLifecycle {

    // region 设备列表
    Object initDeviceList(final List<? extends deviceinfo.DeviceInfo2> deviceList, final Continuation<? super kotlin.Unit> continuation);
    /**
     * Emits strings; this interface does not define what each string holds.
     */
    kotlinx.coroutines.flow.d_2<String> observeUnbindEvent();

    // endregion 设备列表

    // region 属性查询/设置
    String getDeviceId(String identity);
    /**
     * Unlike the setter, this takes no continuation and returns a plain Object.
     */
    Object getDeviceProperty(String deviceId, String method);
    /**
     * 设置多个属性值
     * @return Result<Unit> - 成功返回Unit，失败返回包含错误信息的Result
     */
    Object setMultipleProperties_E0qYoyE(String deviceId, Map<String, ? extends Object> props, long version, Continuation<? super kotlin.Result<kotlin.Unit>> continuation);
    // endregion 属性查询/设置

    // region 属性监听
    kotlinx.coroutines.flow.d_2<Map<String, Object>> observeAllProperty(String deviceId);
    /**
     * Watches one property selected by method; observeAllProperty gives the whole map.
     */
    kotlinx.coroutines.flow.d_2<Object> observeProperty(String deviceId, String method);
    // endregion 属性监听
}
