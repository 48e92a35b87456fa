/*
 * Wraps the device-sharing endpoints as static helpers: invitations and their confirmation,
 * QR-code sharing, owner lookup, permissions, counts and share records. Each helper builds its
 * body either as an inline map of its arguments or by passing a prepared request model unchanged.
 * It then calls GatewayAPIUtil.authRequest with the callback wrapped in IoTCallbackWrapper and
 * either a response class to parse into or null. The object holds no state, so the calls can be
 * made in any order.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallbackWrapper
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GenerateShareQrCodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetShareNoticeListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedCountRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedDeviceOwnerInfoRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedReceiveUnconfirmRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.GetSharedUserListRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.QueryShareRecordByBatchRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ScanBindByShareQrcodeRsp
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesReq
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ShareDevicesRsp

object DeviceShareMgr {

    /**
     * 设备分享用户模块
     * @param recordIdList 设备分享用户被邀请记录的Id
     */
    @JvmStatic
    fun cancelShare(recordIdList: List<Long>, ioTCallback: IoTCallback) {
        // All record ids go out as one list under recordIdList, so several invitations are handled
        // in one request; no response class is passed.
        GatewayAPIUtil.authRequest(
            "/client/uc/cancelShare", mapOf(
                "recordIdList" to recordIdList,
            ), IoTCallbackWrapper(ioTCallback), null
        )
    }

    /**
     * 设备分享用户模块
     * @param recordIdList 设备分享用户被邀请记录的Id列表
     * @param agree 是否同意
     */
    @JvmStatic
    fun confirmShare(
        recordIdList: List<Long>,
        agree: Int,
        ioTCallback: IoTCallback
    ) {
        // One agree value is sent as the raw Int alongside the whole id list, with no range check
        // here.
        GatewayAPIUtil.authRequest(
            "/client/uc/confirmShare",
            mapOf("recordIdList" to recordIdList, "agree" to agree),
            IoTCallbackWrapper(ioTCallback),
            null
        )
    }

    /**
     * 设备分享用户模块
     * @param iotIdList 设备列表
     * @param permissionList 权限列表
     */
    @JvmStatic
    fun generateShareQrCode(
        iotIdList: List<String>,
        permissionList: List<String>,
        ioTCallback: IoTCallback
    ) {
        // Both lists are sent exactly as given, with no emptiness check, and the reply is parsed
        // as GenerateShareQrCodeRsp.
        GatewayAPIUtil.authRequest(
            "/client/uc/generateShareQrCode",
            mapOf("iotIdList" to iotIdList, "permissionList" to permissionList),
            IoTCallbackWrapper(ioTCallback),
            GenerateShareQrCodeRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param iotId 设备Id
     */
    @JvmStatic
    fun getShareDeviceOwnerInfo(iotId: String, ioTCallback: IoTCallback) {
        // Only the single iotId is sent, and this lookup uses a share path rather than the uc
        // paths of the invitation calls.
        GatewayAPIUtil.authRequest(
            "/client/share/owner/info",
            mapOf("iotId" to iotId),
            IoTCallbackWrapper(ioTCallback), GetSharedDeviceOwnerInfoRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param getShareNoticeListReq 参数
     */
    @JvmStatic
    fun getShareNoticeList(getShareNoticeListReq: GetShareNoticeListReq, ioTCallback: IoTCallback) {
        // The request model is sent as the body unchanged, so paging or filter fields come from
        // GetShareNoticeListReq itself.
        GatewayAPIUtil.authRequest(
            "/client/uc/getShareNoticeList",
            getShareNoticeListReq,
            IoTCallbackWrapper(ioTCallback), GetShareNoticeListRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param getSharedCountReq 参数
     */
    @JvmStatic
    fun getSharedCountList(getSharedCountReq: GetSharedCountReq, ioTCallback: IoTCallback) {
        // Passes the request model straight through; the reply is parsed as GetSharedCountRsp.
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/share/count",
            getSharedCountReq,
            IoTCallbackWrapper(ioTCallback), GetSharedCountRsp::class.java
        )
    }

    /**
     * 查询未确认的分享记录
     * @param startTime
     * @param endTime
     */
    @JvmStatic
    fun getSharedReceiveUnConfirm(startTime: Long?, endTime: Long?, ioTCallback: IoTCallback) {
        // Each bound is added only when non-null, so a missing bound is left out of the body
        // rather than sent as null.
        val map = mutableMapOf<String, Any>()
        startTime?.let { map["startTime"] = startTime }
        // With both bounds null, the request goes out with an empty map as its body.
        endTime?.let { map["endTime"] = endTime }
        GatewayAPIUtil.authRequest(
            "/client/share/receiver/unconfirmed",
            map,
            IoTCallbackWrapper(ioTCallback), GetSharedReceiveUnconfirmRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param getSharedListReq 参数
     */
    @JvmStatic
    fun getSharedUserList(getSharedListReq: GetSharedUserListReq, ioTCallback: IoTCallback) {
        // Passes the request model straight through; the reply is parsed as GetSharedUserListRsp.
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/shared/list",
            getSharedListReq,
            IoTCallbackWrapper(ioTCallback), GetSharedUserListRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param queryShareRecordByBatchReq 参数
     */
    @JvmStatic
    fun queryShareRecordByBatch(
        queryShareRecordByBatchReq: QueryShareRecordByBatchReq,
        ioTCallback: IoTCallback
    ) {
        // Passes the batch query model straight through; the reply is parsed as
        // QueryShareRecordByBatchRsp.
        GatewayAPIUtil.authRequest(
            "/client/living/user/device/shared/record/query",
            queryShareRecordByBatchReq,
            IoTCallbackWrapper(ioTCallback), QueryShareRecordByBatchRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param qrKey 分享二维码Id
     */
    @JvmStatic
    fun scanBindByShareQrcode(qrKey: String, ioTCallback: IoTCallback) {
        // The qrKey is the only field sent, and the reply is parsed as ScanBindByShareQrcodeRsp.
        GatewayAPIUtil.authRequest(
            "/client/uc/scanBindByShareQrCode",
            mapOf("qrKey" to qrKey),
            IoTCallbackWrapper(ioTCallback), ScanBindByShareQrcodeRsp::class.java
        )
    }

    /**
     * 设备分享用户模块
     * @param recordId 设备用户分享记录Id
     * @param permissionList 权限列表
     */
    @JvmStatic
    fun setSharePermission(recordId: Long, permissionList: List<String>, ioTCallback: IoTCallback) {
        // Sends the whole permission list for one recordId in a single call, using a user path
        // unlike the uc paths above; no response class is passed.
        GatewayAPIUtil.authRequest(
            "/client/user/share/setPermissionList", mapOf(
                "recordId" to recordId,
                "permissionList" to permissionList,
            ), IoTCallbackWrapper(ioTCallback), null
        )
    }

    /**
     * 设备分享用户模块
     * @param shareDevicesReq 参数
     */
    @JvmStatic
    fun shareDevices(shareDevicesReq: ShareDevicesReq, ioTCallback: IoTCallback) {
        // The prepared ShareDevicesReq is the entire body, and the reply is parsed as
        // ShareDevicesRsp.
        GatewayAPIUtil.authRequest(
            "/client/uc/shareDevices",
            shareDevicesReq,
            IoTCallbackWrapper(ioTCallback), ShareDevicesRsp::class.java
        )
    }
}
