/*
 * Holds the optional intro image for a bindable product.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigPr (
    /**
     * 绑定产品介绍图
     */
    val image: String?
) : Serializable
