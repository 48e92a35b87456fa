/*
 * Request body for sharing several devices, given by iot id, with one account under a permission
 * list; the mobile location code may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ShareDevicesReq (
    /**
     * 设备iot id列表
     */
    val iotIdList: List<String>,
    /**
     * 账户属性
     */
    val accountAttr: String,
    /**
     * 账户属性类型
     */
    val accountAttrType: String,
    /**
     * 权限列表
     */
    val permissionList: List<String>,
    /**
     * 手机区域
     */
    val mobileLocationCode: String?


)
