/*
 * Holds process-wide SDK configuration in a singleton: credentials for the common and special
 * cloud platforms and for push services, data-center addresses, and device info. Language and
 * country are the only settings here backed by SharedPreferences. Their getters load lazily from
 * storage and their setters write through, so those values survive restarts while every other
 * field must be set again on each launch. clear() resets the data-center and locale state, and
 * supportCloudPlatformType reports whether a platform's credentials have been supplied.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

object IoTCfgCenter {
    var appKey: String? = null
    var appSecret: String? = null
    var fcmSendId: String? = null
    var fcmApplicationId: String? = null
    var fcmProjectId: String? = null
    var fcmApiKey: String? = null

    var xiaomiAppId: String? = null
    var xiaomiAppKey: String? = null

    var oppoAppKey: String? = null
    var oppoAppSecret: String? = null

    private var country: Country? = null
    var IOT_LANGUAGE: String = ""
        get() {
            // An empty value means not yet loaded, so each read goes back to storage until a
            // non-empty value is found.
            if (TextUtils.isEmpty(field)) {
                field = SharedPreferenceUtil.getString("SP_KEY_LANGUAGE")
            }

            // Separators are normalized on every read, so a stored "zh-CN" is returned as "zh_CN",
            // while the stored value itself keeps the hyphen.
            return field.replace('-', '_')
        }
        set(value) {
            field = value

            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_LANGUAGE")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_LANGUAGE", value)
            }
        }
    var IOT_COUNTRY: Country?
        get() = let {
            if (country == null) {
                val countryStr = SharedPreferenceUtil.getString("SP_KEY_COUNTRY")
                if (!TextUtils.isEmpty(countryStr)) {
                    country = JsonUtils.parseJson(countryStr, Country::class.java)
                    // If the stored JSON parses to null, the entry is deleted so later reads stop
                    // retrying it, and the getter returns null.
                    if (country == null) {
                        SharedPreferenceUtil.remove("SP_KEY_COUNTRY")
                    }
                }
            }

            country
        }
        set(value) {
            country = value
            if (value == null) {
                SharedPreferenceUtil.remove("SP_KEY_COUNTRY")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_COUNTRY", JsonUtils.toJsonString(value))
            }
        }

    /**
     * Not persisted; clear() sets it to an empty string, not back to this default.
     */
    var IOT_REGION_TYPE = "REGION_CHINA_ONLY"

    fun clear() {
        dataCenterSchema = ""
        dataCenterDomain = ""
        // Assigning through the setters also removes the stored language and country entries.
        IOT_LANGUAGE = ""
        IOT_COUNTRY = null
        IOT_REGION_TYPE = ""
        specialDataCenterSchema = ""
        specialDataCenterDomain = ""
    }

    /**
     * Returns true only when both the key and the secret for the given platform are non-empty; any
     * other platform type returns false. For example, SPECIAL with specialAppKey set but
     * specialAppSecret null returns false.
     */
    fun supportCloudPlatformType(mode: CloudPlatformTypeEnum): Boolean {
        when (mode) {
            CloudPlatformTypeEnum.COMMON -> if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) return false
            CloudPlatformTypeEnum.SPECIAL -> if (TextUtils.isEmpty(specialAppKey) || TextUtils.isEmpty(specialAppSecret)) return false
            else -> return false
        }
        return true
    }

    // 特殊云平台的AppKey
    var specialAppKey: String? = null
    var specialAppSecret: String? = null

    var platformEnv = ""

    // DataCenter
    var dataCenterSchema: String = ""
    var dataCenterDomain: String = ""
    var dataCenterDomainWithAK: Boolean = true

    // mobile info
    var mobileAgent: String = ""
    var userAgent: String = ""
    var mobileUniqueId: String = ""
    var IOT_STAGE = "release"

    var specialDataCenterDomain: String = ""
    var specialDataCenterSchema: String = ""
}
