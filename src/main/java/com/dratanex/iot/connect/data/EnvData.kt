/*
 * Immutable country record whose six string fields all default to empty.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class EnvData(val countryEn:String="", val country: String="", val phoneCode: String="", val appUrl: String="", val countryId: String="", val iso3: String=""):BaseBean
