/*
 * Describes one share notice row. The fields it shares with QueryShareRecordByBatchRspItem are
 * passed up to that base, and it adds avatars, device ids, a batch count and both identity ids.
 * Body fields are not constructor parameters, so equals, hashCode, toString and copy ignore them.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListRspItem(
    override val initiatorAlias: String?,//发送者昵称
    val initiatorAvatarUrl: String?,//发送者头像
    override val receiverAlias: String?,//接收者昵称
    val receiverAvatarUrl: String?,//接受者头像
    val iotId: String?,//设备唯一的id
    override val productKey: String,//产品的key
    override val deviceName: String,//设备名称
    val nickName: String?,//设备的个性名称
    override val isReceiver: Int,//接收标志： 1：是接收者 否则不是
    override val gmtCreate: Long,//创建时间
    override val gmtModified: Long,//修改时间
    override val recordId: Long,//记录的id
    override val batchId: Long,//批次的id
    override var status: Int,//状态
    override val description: String? = null,//描述
    val batchInfo: GetShareNoticeListBatchCount?,// 分享设备数量
    /**
     * 分享设备人ID
     */
    val initiatorIdentityId: Long,
    /**
     * 接收者ID
     */
    val receiverIdentityId: Long,
    override var permissionList: List<String>,
) : QueryShareRecordByBatchRspItem(
    initiatorAlias = initiatorAlias,
    receiverAlias = receiverAlias,
    productKey = productKey,
    deviceName = deviceName,
    isReceiver = isReceiver,
    gmtCreate = gmtCreate,
    gmtModified = gmtModified,
    recordId = recordId,
    batchId = batchId,
    status = status,
    permissionList = permissionList,
    description = description,
) {
    /**
     * Null until a caller fills it with the batch's own records.
     */
    var shareDevices: List<QueryShareRecordByBatchRspItem>? = null // 手动添加字段
    /**
     * Starts collapsed, and copy() resets it to false.
     */
    var isViewExpand: Boolean = false // 手动添加字段,用于记录View的展开折叠状态
    /**
     * Both OSS avatar fields start empty, not null, and are separate from the avatar URLs passed
     * to the constructor.
     */
    var ossInitiatorAvatarUrl: String = ""
    var ossReceiverAvatarUrl: String = ""
}
