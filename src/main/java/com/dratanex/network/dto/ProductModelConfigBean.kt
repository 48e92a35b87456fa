/*
 * Holds one named configuration entry as key and value text, defaulting to zero or empty strings.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class ProductModelConfigBean(
    /** id */
    val id: Int = 0,
    /** 配置名称 */
    val confName: String = "",
    /** 配置key */
    val confKey: String = "",
    /** 配置值 */
    val confValue: String = ""
) : BaseBean
