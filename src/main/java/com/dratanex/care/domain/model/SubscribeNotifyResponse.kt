/*
 * Models a subscribe-notify reply in which a zero status means success and an optional mode byte
 * maps to a readable label.
 */
package com.dratanex.care.domain.model

data class SubscribeNotifyResponse(
    /** 订阅通知返回状态 (0: 成功) */
    val status: Byte = 0,

    /** 当前订阅模式 */
    val currentSubscribeMode: Byte? = null,
) : BaseBean {
    /** 判断是否成功 */
    val isSuccess: Boolean get() = status.toInt() == 0


    /** 获取当前模式的描述 */
    fun getSubscribeModeDescription(): String {
        // A null mode, or any byte outside 0 to 3 once masked to unsigned, falls through to the
        // unknown-mode label.
        return when (currentSubscribeMode?.toInt()?.and(0xFF)) {
            0 -> "全部订阅"
            1 -> "全部屏蔽"
            2 -> "白名单模式"
            3 -> "黑名单模式"
            else -> "未知模式"
        }
    }
}
