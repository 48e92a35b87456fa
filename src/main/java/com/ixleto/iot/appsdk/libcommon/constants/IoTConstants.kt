/*
 * Holds shared compile-time constants for the SDK. These are service region tags (mqtt, webH5,
 * gateway, stun) and a gateway API version string. There are key names with the SP_KEY_ prefix for
 * tokens, domains, protocol, language, country, region id and user data, plus a second
 * SP_KEY_SPECIAL_ set. The rest are HTTP client limits and Long timeouts: 10000 for connect, 20000
 * for read and write. Because they are const val, callers inline the values at compile time, so a
 * change takes effect only after dependents are recompiled.
 */
package com.ixleto.iot.appsdk.libcommon.constants

object IoTConstants {

    const val REGION_MQTT = "mqtt"
    const val REGION_WEB_H5 = "webH5"
    const val REGION_SERVICE_GATEWAY = "gateway"
    const val REGION_SERVICE_STUN = "stun"
    const val GATEWAY_API_VERSION = "1.0"

    // 通用区域
    const val REGION_ALL = "REGION_ALL"

    /**
     * 只支持中国地区
     */
    const val REGION_CHINA_ONLY = "REGION_CHINA_ONLY"


    /**
     * Each key's string equals its constant name, but lookups use the string. Changing a value
     * makes anything saved under the old string unreachable, while renaming only the constant does
     * not.
     */
    const val SP_KEY_TOKEN = "SP_KEY_TOKEN"
    const val SP_KEY_SIGNALING = "SP_KEY_SIGNALING"
    const val SP_KEY_SIGNALING_REGION = "SP_KEY_SIGNALING_REGION"
    const val SP_KEY_GATEWAY_DOMAIN = "SP_KEY_GATEWAY_DOMAIN"


    const val SP_KEY_GATEWAY_PROTOCOL = "SP_KEY_GATEWAY_PROTOCOL"
    const val SP_KEY_TOKEN_EXPIRE = "SP_KEY_TOKEN_EXPIRE"
    const val SP_KEY_REFRESH_TOKEN = "SP_KEY_REFRESH_TOKEN"

    const val SP_KEY_STUN_DOMAIN = "SP_KEY_STUN_DOMAIN"
    const val SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE"
    const val SP_KEY_COUNTRY = "SP_KEY_COUNTRY"
    const val SP_KEY_REGION_ID = "SP_KEY_REGION_ID"
    const val SP_KEY_WEB_H5_DOMAIN = "SP_KEY_WEB_H5_DOMAIN"

    const val SP_KEY_USERID="SP_KEY_USERID"
    const val SP_KEY_USER_ACCOUNT_LIST = "SP_KEY_USER_ACCOUNT_LIST"

    // 特殊地区国内账号
    const val SP_KEY_SPECIAL_SIGNALING_REGION = "SP_KEY_SPECIAL_SIGNALING_REGION"
    /**
     * These mirror the general signaling region, gateway domain, protocol, STUN domain, token and
     * region id keys with distinct strings, so the special set and the general set never overwrite
     * each other.
     */
    const val SP_KEY_SPECIAL_GATEWAY_DOMAIN = "SP_KEY_SPECIAL_GATEWAY_DOMAIN"
    const val SP_KEY_SPECIAL_GATEWAY_PROTOCOL = "SP_KEY_SPECIAL_GATEWAY_PROTOCOL"
    const val SP_KEY_SPECIAL_STUN_DOMAIN = "SP_KEY_SPECIAL_STUN_DOMAIN"
    const val SP_KEY_SPECIAL_TOKEN = "SP_KEY_SPECIAL_TOKEN"
    const val SP_KEY_SPECIAL_REGION_ID = "SP_KEY_SPECIAL_REGION_ID"


    // 本地缓存token使用的-key
    const val TMP_IOT_TOKEN_KEY = "_IOT_TOKEN_"

    // 缓存用户昵称
    const val SP_KEY_USER_NICKNAME = "SP_KEY_USER_NICKNAME"

    // 缓存用户头像
    const val SP_KEY_USER_HEAD_IMG = "SP_KEY_USER_HEAD_IMG"

    // 使用提前建连
    const val SP_KEY_LIVE_PRE_CONNECT = "SP_KEY_LIVE_PRE_CONNECT"

    // 使用直播视频帧缩略图
    const val SP_KEY_LIVE_THUMBNAIL = "SP_KEY_LIVE_THUMBNAIL"

    const val IOT_SDK_PREFIX = "RTCX"


    /**
     * http最大连接数
     */
    const val HTTP_MAX_REQUEST = 100

    /**
     * http每个域名最大的连接数
     */
    const val HTTP_MAX_REQUEST_PER_HOST = 20

    /**
     * http最大的连接超时时间
     */
    const val HTTP_MAX_CONNECT_TIMEOUT = 10000L


    /**
     * http最大的读取超时时间
     */
    const val HTTP_MAX_READ_TIMEOUT = 20000L


    /**
     * http最大的写入超时时间
     */
    const val HTTP_MAX_WRITE_TIMEOUT = 20000L

}
