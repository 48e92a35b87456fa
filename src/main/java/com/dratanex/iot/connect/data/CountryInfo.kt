package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

/**
 * Holds a country's names, phone code, app URL, id and ISO3 code, plus a preferences flag; every
 * field has a default, so an empty instance can be built.
 */
data class CountryInfo(
    val countryEn: String="",
    val country: String="",
    val preferences: Boolean=false,
    val phoneCode: String="",
    val appUrl: String="",
    val countryId: String="",
    val iso3: String="",
) : BaseBean
