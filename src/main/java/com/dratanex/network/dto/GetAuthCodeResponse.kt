/*
 * Holds an authorization code and state, read by Gson from JSON keys of the same names.
 */
package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class GetAuthCodeResponse(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("state")
    val state: String = ""
) : BaseBean
