/*
 * Holds the credentials and domains read for a platform; every field defaults to an empty string.
 */
package com.dratanex.care.repo.remote

import com.dratanex.care.domain.model.BaseBean

data class RTCXIdKey(
    val appKey: String = "",
    val appSecret: String = "",
    val oauthClientId: String = "",
    val appGatewayDomain: String = "",
    val sigDomain: String = "",
    val authFlag: String = ""
): BaseBean
