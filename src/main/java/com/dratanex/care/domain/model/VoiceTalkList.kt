/*
 * Holds a voice talk record mapped by Gson: user IDs, a raw status code and a timestamp, with the
 * code turned into a VoiceTalkStatus once, lazily.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class VoiceTalkList(
    @SerializedName("useridList")
    val userIdList: List<String> = emptyList(),
    @SerializedName("status")
    val status: Int = VoiceTalkStatus.Idle.value,
    @SerializedName("timestamp")
    val timestamp: Long = 0L
) : BaseBean {
    // Unknown status codes fall back to Idle
    val statusEnum by lazy {
        VoiceTalkStatus.entriesMap[status] ?: VoiceTalkStatus.Idle
    }

    /**
     * True only when the status is Idle and the user list is not empty.
     */
    val isAnswered: Boolean
        get() = statusEnum == VoiceTalkStatus.Idle && userIdList.isNotEmpty()

    fun isCallMe(userId: String): Boolean {
        return statusEnum == VoiceTalkStatus.Calling && userIdList.contains(userId)
    }
}
