/*
 * Carries client_id, response_type and state for an authorization-code request; Gson maps the
 * camelCase fields to these snake_case JSON keys.
 */
package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class GetAuthCodeRequest(
    @SerializedName("client_id")
    val clientId: String = "",
    @SerializedName("response_type")
    val responseType: String = "",
    @SerializedName("state")
    val state: String = ""
) : BaseBean
