/*
 * Pairs a sid string with a public key; both default to empty text.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class SidInfo(
    val sid: String = "",
    val publicKey: String = "",
) : BaseBean
