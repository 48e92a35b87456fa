package app.device.cloud;

import deviceinfo.DeviceInfo2;

import com.dratanex.care.domain.enum_.CloudDevice;

import device.info.DeviceUnbindRequest;

import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Remote device calls. Each one suspends and completes with a kotlin Result, so a failure arrives
 * as a value for the caller to check.
 */
public interface CloudDeviceService {

    /**
     * 设备列表
     *
     */
    Object fetchDeviceList_IoAF18A(Continuation<? super Result<? extends List<CloudDevice>>> continuation);

    /**
     * 解绑设备
     *
     */
    Object unbindDevice_gIAlu_s(DeviceUnbindRequest deviceUnbindRequest, Continuation<? super Result<Boolean>> continuation);

    /**
     * 重置出厂
     */
    Object resetFactoryCharger_gIAlu_s(Map<String, ?> params, Continuation<? super Result<Boolean>> continuation);

    /**
     * The new name is passed separately from the record it applies to.
     */
    Object updateDeviceName_0E7RQCE(DeviceInfo2 deviceInfo2, String name,
                                    Continuation<? super Result<Unit>> continuation);
}
