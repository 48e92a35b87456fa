package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * Each default builds a new list, so instances never share one.
 */
data class EnvInfo(
    val productModelConfigDtoList: ArrayList<ProductModelConfigBean> = ArrayList(),
    val productModelResourceDtoList: ArrayList<ProductModelResourceBean> = ArrayList()
) : BaseBean
