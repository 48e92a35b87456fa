/*
 * Lists the service calls a device can be asked to run, each pairing an identifier string with a
 * readable label; the label defaults to empty, but every entry here supplies one.
 */
package com.dratanex.care.domain.enum_

/**
 * 物的服务调用
 */
enum class ThingInvokeServiceType(val identifier: String, val label: String = "") {
    // PTZ
    StartPTZAction("StartPTZAction", "开始PTZ控制"),
    StopPTZAction("StopPTZAction", "停止PTZ控制"),
    PTZActionControl("PTZActionControl", "PTZ步进控制"),
    PTZReset("PTZReset", "云台位置校准"),
    PTZPrePositionPicGet("PTZPrePositionPicGet", "PTZ预置位图片获取（调试使用）"),
    PTZPrePositionSet("PTZPrePositionSet", "PTZ预置位设置"),
    PTZPrePositionDel("PTZPrePositionDel", "PTZ预置位删除"),
    PTZPrePositionGoto("PTZPrePositionGoto", "PTZ预置位跳转"),
    RecordTimeList("RecordTimeList", "录像查询"),
    RecordStatistic("RecordStatistic", "录像统计"),
    EventTimeList("EventTimeList", "事件查询"),
    EventStatistic("EventStatistic", "事件统计"),
    /**
     * This identifier and the next one differ from their constant names, so any lookup must
     * compare against identifier rather than name.
     */
    CheckFirmwareVersion("checkFwVersion", "OTA固件检测升级"),
    FirmwareUpgrade("OtaUpgrade", "OTA升级指令"),
    FirmwareUpgradeCancel("FirmwareUpgradeCancel", "取消固件升级"),
    DevFormat("DevFormat", "存储设备格式化"),
    VoiceTalkAnswer("VoiceTalkAnswer", "语音通话接听"),
    VoiceTalkHangup("VoiceTalkHangup", "语音通话挂断");
}
