package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

import java.util.regex.Pattern

data class SignedUrl(
    val objectKey: String = "",
    val signedUrl: String = "",
) : BaseBean {

    // Keeps only the scheme and host of the signed URL and appends the object key
    fun toUrl() = buildString {
        append(
            Pattern.compile("(https?)://([^/:]+)").matcher(signedUrl).run {
                if (find()) "${group(1)}://${group(2)}" else ""
            }
        )
        append("/$objectKey")
    }
}
