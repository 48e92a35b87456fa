package com.ixleto.iot.appsdk.libuserdevicemgr.interfaces

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback

/**
 * Group management calls. None of them returns a value, and each result arrives through the
 * IoTCallback argument. Groups are addressed by a Long groupId and devices by iotId strings.
 * groupCreate, groupAddDevice and groupDeleteDevice take iotId lists, while groupList pages with
 * pageNo and pageSize.
 */
public interface IDeviceGroupMgr {
  /**
   * 创建分组
   * 改功能用于客户端创建分组并分配设备互动。
   * @param name String，分组名称。
   * @param iotIdList List<String>，分配设备。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupCreate(name: String, iotIdList: List<String>, ioTCallback: IoTCallback)

  /**
   * 更新分组
   * 改功能用于客户端填入分组名称和分组Id互动。
   * @param groupId Long，分组Id。
   * @param name String，分组名称。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupUpdate(groupId: Long, name: String, ioTCallback: IoTCallback)

  /**
   * 分组分配设备
   * 改功能用于客户端填入设备iotId列表、分组Id。
   * @param groupId Long，分组Id。
   * @param iotIdList List<String>，分配设备。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupAddDevice(groupId: Long, iotIdList: List<String>, ioTCallback: IoTCallback)

  /**
   * 分组删除设备
   * 改功能用于客户端填入设备iotId列表、分组Id。
   * @param groupId Long，分组Id。
   * @param iotIdList List<String>，分配设备。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupDeleteDevice(groupId: Long, iotIdList: List<String>, ioTCallback: IoTCallback)

  /**
   * 查询分组列表
   * 改功能用于客户端分页查询当前企业的分组列表。
   * @param pageNo Int，页数。
   * @param pageSize Int，页大小。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupList(pageNo: Int, pageSize: Int, ioTCallback: IoTCallback)

  /**
   * 删除分组
   * 该功能用于客户端填入分组Id互动。
   * @param groupId Long，分组Id。
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun groupDelete(groupId: Long, ioTCallback: IoTCallback)
}
