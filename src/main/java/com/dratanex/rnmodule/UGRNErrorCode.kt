/*
 * Defines the error codes that the React Native bridge layer reports, pairing each numeric code
 * with a Chinese message. Codes are grouped by domain in blocks of a hundred, with SUCCESS at 0.
 * The code field, not the enum ordinal, is the stable value, because codes jump between groups,
 * for example from 3 to 100, from 214 to 300 and from 901 to 1100.
 */
package com.dratanex.rnmodule

/**
 * RN 桥接层统一错误码
 */
enum class UGRNErrorCode(val code: Int, val message: String) {
    // 通用错误码
    SUCCESS(0, "操作成功"),
    /**
     * Codes 1 to 3 are the generic failures; SUCCESS shares this enum, so one type can carry both
     * outcomes.
     */
    UNKNOWN_ERROR(1, "未知错误"),
    SYSTEM_ERROR(2, "系统错误"),
    NETWORK_ERROR(3, "网络错误"),

    // 参数相关错误码 100-199
    PARAMETER_MISSING(100, "参数缺失"),
    PARAMETER_INVALID(101, "参数无效"),
    PARAMETER_TYPE_ERROR(102, "参数类型错误"),
    PARAMETER_FORMAT_ERROR(103, "参数格式错误"),
    PARAMETER_ERROR(104, "参数错误"),

    // 蓝牙相关错误码 200-299
    BLE_NOT_SUPPORTED(200, "蓝牙不支持"),
    BLE_UNAUTHORIZED(201, "蓝牙未授权"),
    BLE_POWER_OFF(202, "蓝牙未开启"),
    BLE_DEVICE_NOT_FOUND(203, "设备未找到"),
    /**
     * Same message text as DEVICE_NOT_CONNECTED (301); only the code tells them apart, so any
     * lookup should key on code, not message.
     */
    BLE_DEVICE_NOT_CONNECTED(204, "设备未连接"),
    BLE_DEVICE_DID_CONNECTED(205, "设备已连接"),
    BLE_CONNECT_FAILED(206, "连接失败"),
    BLE_DISCONNECT_FAILED(207, "断开失败"),
    BLE_SCAN_FAILED(208, "扫描失败"),
    BLE_SEND_DATA_FAILED(209, "发送数据失败"),
    BLE_OPERATION_TIMEOUT(210, "操作超时"),
    BLE_CHARACTERISTIC_NOT_FOUND(211, "特征值未找到"),
    BLE_NOT_READY(212, "设备未就绪"),
    BLE_NOT_SUPPORTED_ON_PLATFORM(213, "平台不支持此操作"),
    /**
     * Classic Bluetooth rather than BLE, yet numbered in the 200 block straight after the BLE
     * codes.
     */
    BT_NOT_CONNECTED(214, "经典蓝牙未连接"),

    // 设备相关错误码 300-399
    DEVICE_NOT_FOUND(300, "设备不存在"),
    DEVICE_NOT_CONNECTED(301, "设备未连接"),
    DEVICE_OPERATION_FAILED(302, "设备操作失败"),
    DEVICE_UPDATE_FAILED(303, "设备更新失败"),
    DEVICE_DELETE_FAILED(304, "设备删除失败"),
    DEVICE_RENAME_FAILED(305, "设备重命名失败"),

    // OTA 相关错误码 400-499
    OTA_NOT_INITIALIZED(400, "OTA 未初始化"),
    OTA_DEVICE_NOT_FOUND(401, "OTA 设备未找到"),
    OTA_DEVICE_NOT_CONNECTED(402, "OTA 设备未连接"),
    OTA_FILE_NOT_FOUND(403, "OTA 文件未找到"),
    OTA_FILE_MD5_INVALID(404, "OTA 文件 MD5 无效"),
    OTA_UPGRADE_FAILED(405, "OTA 升级失败"),
    OTA_CANCEL_FAILED(406, "OTA 取消失败"),
    OTA_ALREADY_IN_PROGRESS(407, "OTA 正在进行中"),

    // AI 相关错误码 500-599
    AI_NOT_INITIALIZED(500, "AI 未初始化"),
    AI_AUTHENTICATION_FAILED(501, "AI 鉴权失败"),
    AI_DEVICE_NOT_CONNECTED(502, "AI 设备未连接"),
    AI_RECORDING_FAILED(503, "AI 录音失败"),
    AI_TRANSLATE_FAILED(504, "AI 翻译失败"),
    AI_SUMMARY_FAILED(505, "AI 纪要失败"),
    AI_TTS_FAILED(506, "AI TTS 失败"),
    /**
     * Same message text as AI_FEATURE_NOT_SUPPORTED (511), so a message string does not identify a
     * single entry.
     */
    AI_NOT_SUPPORTED(507, "AI 功能不支持"),
    AI_TEXT_EMPTY(508, "AI 文本为空"),
    AI_LANGUAGE_INVALID(509, "AI 语言无效"),
    AI_OPERATION_TIMEOUT(510, "AI 操作超时"),
    AI_FEATURE_NOT_SUPPORTED(511, "AI 功能不支持"),
    AI_RECORDING_TYPE_NOT_SUPPORTED(512, "AI 录音类型不支持"),
    AI_RECORDING_SOURCE_NOT_SUPPORTED(513, "AI 录音源不支持"),
    AI_NO_RECORDING_FILE(514, "AI 无录音文件"),
    AI_RECORDING_INTERRUPTION(515, "AI 录音异常中断"),
    AI_RECORDING_STOPPED(516, "AI 录音已停止"),

    // 数据库相关错误码 600-699
    DATABASE_OPERATION_FAILED(600, "数据库操作失败"),
    DATABASE_RECORD_NOT_FOUND(601, "数据库记录未找到"),
    DATABASE_INSERT_FAILED(602, "数据库插入失败"),
    DATABASE_UPDATE_FAILED(603, "数据库更新失败"),
    DATABASE_DELETE_FAILED(604, "数据库删除失败"),
    DATABASE_QUERY_FAILED(605, "数据库查询失败"),

    // HTTP 相关错误码 700-799
    HTTP_REQUEST_FAILED(700, "HTTP 请求失败"),
    HTTP_RESPONSE_INVALID(701, "HTTP 响应无效"),
    HTTP_TIMEOUT(702, "HTTP 超时"),
    HTTP_UNAUTHORIZED(703, "HTTP 未授权"),
    HTTP_FORBIDDEN(704, "HTTP 禁止访问"),
    HTTP_NOT_FOUND(705, "HTTP 资源未找到"),

    // 导航相关错误码 800-899
    NAVIGATION_FAILED(800, "导航失败"),
    NAVIGATION_ROUTE_NOT_FOUND(801, "导航路由未找到"),
    NAVIGATION_PARAMS_INVALID(802, "导航参数无效"),

    // 权限相关错误码 900-999
    MICROPHONE_PERMISSION_DENIED(900, "麦克风权限被拒绝"),
    /**
     * Both 900 and 901 cover the microphone permission: 900's message says it was denied, 901's
     * says it is absent.
     */
    NOT_MICROPHONE_PERMISSION(901, "没有麦克风权限"),

    // 分享相关错误码 1100-1199
    SHARE_FAILED(1100, "分享失败"),
    /**
     * A user cancel gets its own code, separate from SHARE_FAILED; no entries use the 1000 to 1099
     * block.
     */
    SHARE_CANCELLED(1101, "用户取消分享"),
    SHARE_VIEW_CONTROLLER_NOT_FOUND(1102, "未找到视图控制器"),

    // 定位相关错误码 1200-1299
    LOCATION_PERMISSION_DENIED(1200, "定位权限被拒绝"),
    LOCATION_FAILED(1201, "定位失败"),
    LOCATION_TIMEOUT(1202, "定位超时"),
    LOCATION_UNAVAILABLE(1203, "定位服务不可用"),
    LOCATION_NO_INFO(1204, "没有定位信息"),

    // 文件相关错误码 1500-1599
    FILE_NOT_FOUND(1500, "文件未找到"),
    /**
     * The 1300 to 1499 blocks are unassigned; file codes resume at 1500.
     */
    FILE_OPERATION_FAILED(1501, "文件操作失败"),
    FILE_READ_FAILED(1502, "文件读取失败"),
    FILE_WRITE_FAILED(1503, "文件写入失败"),

    // USB 相关错误码 1600-1699
    USB_NOT_SUPPORTED(1600, "USB 不支持"),
    USB_DEVICE_NOT_CONNECTED(1601, "USB 设备未连接"),
    USB_DEVICE_ALREADY_CONNECTED(1602, "USB 设备已连接"),
    USB_CONNECT_FAILED(1603, "USB 连接失败"),
    USB_DISCONNECT_FAILED(1604, "USB 断开失败"),
    USB_SEND_DATA_FAILED(1605, "USB 发送数据失败"),
    USB_ADAPTER_NOT_FOUND(1606, "USB 适配器未找到"),
    USB_CHANNEL_NOT_READY(1607, "USB 通道未就绪"),
    USB_OPERATION_TIMEOUT(1608, "USB 操作超时"),
    /**
     * Last entry, so it has no trailing comma; adding an entry after it needs one here.
     */
    USB_DEVICE_DETACHED(1609, "USB 设备已拔出")
}
