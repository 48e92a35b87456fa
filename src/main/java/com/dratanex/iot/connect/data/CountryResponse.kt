/*
 * Pairs an expire string with one CountryInfo, which defaults to an empty CountryInfo.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class CountryResponse(
    val expire: String="",
    val value: CountryInfo= CountryInfo()
) : BaseBean
