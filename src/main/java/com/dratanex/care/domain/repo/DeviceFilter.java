package com.dratanex.care.domain.repo;

import java.util.List;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * 设备过滤器接口
 */
public interface DeviceFilter {

    /**
     * Takes a record list and completes with a Result wrapping a record list.
     */
    Object getDevices_gIAlu_s(List<? extends device.info.DeviceRecord> list, Continuation<? super Result<? extends List<? extends device.info.DeviceRecord>>> continuation);
}
