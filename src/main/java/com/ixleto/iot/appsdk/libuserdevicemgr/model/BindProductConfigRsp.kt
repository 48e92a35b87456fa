/*
 * Wraps the non-null list of product binding configs in a response.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class BindProductConfigRsp (
    /**
     * 产品配置列表
     */
    val products: List<BindProductConfigItem>
)
