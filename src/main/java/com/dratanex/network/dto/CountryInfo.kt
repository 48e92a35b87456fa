/*
 * Holds one country's names, phone code, URL, id and ISO code.
 */
package com.dratanex.network.dto

import env.CountryInfo2
import com.dratanex.care.domain.model.BaseBean

/**
 * Implements CountryInfo2, and only serverNodeCode may be null.
 */
data class CountryInfo(
    override val countryEn: String = "",
    override val country: String = "",
    val phoneCode: String = "",
    override val appUrl: String = "",
    override val countryId: String = "",
    val iso3: String = "",
    override val serverNodeCode: String? = null
) : BaseBean, CountryInfo2
