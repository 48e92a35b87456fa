/*
 * Describes one resource by numeric id, name, key, text resource id and integer version, each
 * defaulting to zero or empty.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class ProductModelResourceBean(
    /** 资源id */
    val id: Int = 0,
    /** 资源名称 */
    val resourceName: String = "",
    /** 资源key */
    val resourceKey: String = "",
    /** 资源id */
    val resourceId: String = "",
    /** 资源版本 */
    val resourceVersion: Int = 0
) : BaseBean
