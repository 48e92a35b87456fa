/*
 * Describes one bindable product; unlike the other binding config classes, every field here is
 * non-null, so an absent value cannot be held.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigItem (
    /**
     * product id
     */
    val productId: Long,
    /**
     * 产品key
     */
    val productKey: String,
    /**
     * 产品型号
     */
    val productModel: String,
    /**
     * 产品名称
     */
    val productNames: Map<String, String>,
    /**
     * 初始化配置
     */
    val bootConfig: String
) : Serializable
