/*
 * Pairs a privateKey string with a sid string, each defaulting to empty.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class PrivateKeySidInfo(
    val privateKey: String = "",
    val sid: String = ""
):BaseBean
