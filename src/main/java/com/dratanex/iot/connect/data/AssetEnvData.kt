/*
 * Groups EnvData entries into separate dev and product lists, each empty by default.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class AssetEnvData(
    val dev:List<EnvData> = emptyList(),
    val product:List<EnvData> = emptyList(),
):BaseBean
