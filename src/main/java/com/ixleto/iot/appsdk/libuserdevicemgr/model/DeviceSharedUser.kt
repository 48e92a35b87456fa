package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 被分享者
 *
 * @property recordId 分享记录ID
 * @property batchId 批次ID
 * @property status 批次与接收方标识状态
 * @property receiverIdentityId 接收方标识ID
 * @property receiverAlias 接收方别名
 * @property receiverAvatarUrl 接收方头像
 */
data class DeviceSharedUser(
    val recordId: Long,
    val batchId: Long,
    val status: Int,
    val receiverIdentityId: Int,
    val receiverAlias: String,
    val receiverAvatarUrl: String?,
    var permissionList:List<String>,
){
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; it stays
     * empty until assigned.
     */
    var ossReceiverAvatarUrl:String =""

}
