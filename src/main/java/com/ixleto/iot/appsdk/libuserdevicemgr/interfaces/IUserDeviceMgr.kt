package com.ixleto.iot.appsdk.libuserdevicemgr.interfaces

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceUnbindReq

/**
 * Device list, unbind and nickname calls, answered through the IoTCallback argument. deviceUnbind
 * is overloaded: the iotId form needs no home id, and the DeviceUnbindReq form carries its fields
 * in the request.
 */
public interface IUserDeviceMgr {
  /**
   * 获取当前用户下指定家的设备列表
   * @param deviceListReq DeviceListReq，请求
   * @param iotCallback IoTCallback，api响应回调。
   */
  public fun getDeviceList(deviceListReq: DeviceListReq, iotCallback: IoTCallback)

  /**
   * 设备解绑(不需要传入家id)
   * @param iotId String，设备id
   * @param iotCallback IoTCallback，api响应回调。
   */
  public fun deviceUnbind(iotId: String, iotCallback: IoTCallback)

  /**
   * 设备解绑
   * @param deviceUnbindReq DeviceUnbindReq，请求
   * @param iotCallback IoTCallback，api响应回调。
   */
  public fun deviceUnbind(deviceUnbindReq: DeviceUnbindReq, iotCallback: IoTCallback)

  /**
   * 设置设备别名
   * iotId：必选 ,设备id。
   * nickName：必选 ,设置的别名。
   * @param iotId String，设备id
   * @param nickName String，设置的别名
   * @param iotCallback IoTCallback，api响应回调。
   */
  public fun setDeviceNickname(iotId: String, nickName: String, iotCallback: IoTCallback)
}
