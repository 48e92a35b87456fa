/*
 * Holds binding guidance shown before binding and on failure.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * The center default for alignment applies only when the argument is omitted; passing null keeps
 * it null.
 */
data class BindProductConfigNb (

    /**
     * 提示对齐方式
     */

    val alignment: String? = "center",

    /**
     * 绑定失败时帮助
     */
    val confirmation: String?,

    /**
     * 绑定前文字帮助
     */
    val guideline: String?,

    /**
     * 绑定前右边二维码帮助
     */
    val help: String?,

    /**
     * 绑定前左边图片帮助
     */
    val image: String?,
) : Serializable
