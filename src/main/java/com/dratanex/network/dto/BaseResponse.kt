/*
 * Holds a server reply and turns its code into a Kotlin Result.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.network.client.ApiException

data class BaseResponse<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
    val success: Boolean = false,
) : BaseBean {
    fun toResult(): Result<T?> {
        return when (code) {
            // Only code 100000 succeeds, whatever the success field says; any other code fails
            // with an ApiException carrying code and msg.
            100000L.toInt() -> {
                Result.success(data)
            }

            else -> {
                Result.failure(ApiException(code, msg))
            }
        }
    }
}
