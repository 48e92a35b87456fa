package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

/**
 * Describe:item数据
 */
data class ItemData(val draId: Int=0, val name: String="", val des: String="",val type: Int = 1,
                    var isTop: Boolean=false,var isBottom: Boolean=false,
                    val onClick: () -> Unit = {}):BaseBean
