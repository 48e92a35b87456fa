/*
 * Groups help category and help config lists, each empty by default.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class HelpHomePage(
    val helpCategoryList: ArrayList<HelpCategory> = arrayListOf(),
    val helpConfigList: ArrayList<HelpConfig> = arrayListOf(),
):BaseBean
