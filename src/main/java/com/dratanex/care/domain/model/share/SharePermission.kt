/*
 * Defines seven sharing permissions, each with a wire identifier and display label, and groups
 * them into an admin set and a three-entry member set.
 */
package com.dratanex.care.domain.model.share

import kotlin.enums.EnumEntries

/**
 * 共享权限枚举。
 * 角色区分：
 * - 管理员：全部权限
 * - 普通成员：LIVE + RECORD + NOTIFICATION
 *
 * @param identifier 权限标识
 * @param label 权限显示名称
 */
enum class SharePermission(val identifier: String, val label: String) {

    /**
     * Identifiers must stay unique: entriesMap is built with associateBy, so a repeated identifier
     * would keep only the last entry.
     */
    LIVE("live", "实时视频"),
    CONTROL("control", "设备控制"),
    RECORD("record", "录像回看"),
    PTZ("ptz", "云台控制"),
    VOICE_INTERCOM("voiceIntercom", "语音对讲"),
    SETTING("setting", "高级设置"),
    NOTIFICATION("notification", "消息通知");

    companion object {

        /** 管理员权限：全部 */
        val ADMIN_PERMISSIONS: EnumEntries<SharePermission> = SharePermission.entries

        /** 普通成员权限：实时视频、录像回看、消息通知 */
        val USER_PERMISSIONS: List<SharePermission> = listOf(
            LIVE,
            RECORD,
            NOTIFICATION
        )

        /** 通过 identifier 快速查找 */
        private val entriesMap: Map<String, SharePermission> =
            SharePermission.entries.associateBy { it.identifier }
    }
}
