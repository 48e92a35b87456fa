/*
 * Holds the optional help text and image for binding a product.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfigHelp (
    /**
     * 产品绑定帮助文案
     */
    val text: String?,

    /**
     * 产品绑定帮助图片
     */
    val image: String?
) : Serializable
