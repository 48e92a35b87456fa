package com.ixleto.iot.appsdk.libuserdevicemgr.interfaces

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq

/**
 * Device sharing calls, with results delivered through the IoTCallback argument. Share records are
 * identified by Long record ids, which the docs also call requestId. confirmShare, cancelShare and
 * setSharePermission take these ids. confirmShare uses one Int flag, agree, for both accepting and
 * declining. Permissions are plain string lists in setSharePermission and generateShareQrCode, and
 * scanBindByShareQrcode takes a String qrKey. The query methods take a request model object
 * instead of separate parameters.
 */
public interface IDeviceShareMgr {
  /**
   * 设备分享请求
   * @param shareDevicesReq ShareDevicesReq，请求
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun shareDevices(shareDevicesReq: ShareDevicesReq, ioTCallback: IoTCallback)

  /**
   * 设备授权请求 (分享确认/分享取消)
   * @param recordIdList 授权记录id list（requestId）
   * @param agree 授权/取消授权
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun confirmShare(recordIdList: List<Long>, agree: Int, ioTCallback: IoTCallback)

  /**
   * 取消分享通知
   * @param recordIdList 授权记录id list（requestId）
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun cancelShare(recordIdList: List<Long>, ioTCallback: IoTCallback)

  /**
   * 查询分享记录
   * @param getShareNoticeListReq GetShareNoticeListReq，请求
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun getShareNoticeList(getShareNoticeListReq: GetShareNoticeListReq, ioTCallback: IoTCallback)

  /**
   * 批量查询分享记录
   * @param queryShareRecordByBatchReq QueryShareRecordByBatchReq，请求
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun queryShareRecordByBatch(
    queryShareRecordByBatchReq: QueryShareRecordByBatchReq,
    ioTCallback: IoTCallback,
  )

  /**
   * 获取分享用户列表
   * @param getSharedListReq GetSharedUserListReq，请求
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun getSharedUserList(getSharedListReq: GetSharedUserListReq, ioTCallback: IoTCallback)

  /**
   *  获取授权次数摘要
   * @param getSharedCountReq GetSharedCountReq，请求
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun getSharedCountList(getSharedCountReq: GetSharedCountReq, ioTCallback: IoTCallback)

  /**
   *  修改权限
   * @param recordId 记录id (requestId)
   * @param permissionList 详细权限
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun setSharePermission(
    recordId: Long,
    permissionList: List<String>,
    ioTCallback: IoTCallback,
  )

  /**
   *  申请扫描码
   * @param iotIdList iotId list
   * @param permissionList 权限列表
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun generateShareQrCode(
    iotIdList: List<String>,
    permissionList: List<String>,
    ioTCallback: IoTCallback,
  )

  /**
   *  扫描分享二维码绑定
   * @param qrKey scan qr key
   * @param ioTCallback IoTCallback，api响应回调。
   */
  public fun scanBindByShareQrcode(
    qrKey: String,
    ioTCallback: IoTCallback,
  )
}
