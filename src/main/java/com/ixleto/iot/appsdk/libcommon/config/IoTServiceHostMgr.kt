/*
 * Keeps the service endpoints for the common and the special cloud platform: region IDs, gateway
 * protocol and domain, STUN host, and, for the common platform only, a web H5 host. Each property
 * pairs a private in-memory cache with SharedPreferences. The getter returns the cache when it
 * holds a value and otherwise reads storage into it. The setter updates the cache and writes
 * through, removing the stored key when given an empty string or a negative ID. clear() resets all
 * of them through the setters, which wipes both memory and storage.
 */
package com.ixleto.iot.appsdk.libcommon.config

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil

object IoTServiceHostMgr {
    /**
     * -1 marks the cache as unloaded; any value above -1 counts as loaded.
     */
    private var iotRegionId = -1
    var REGION_ID: Int
        get() {
            // Zero is a valid loaded ID because the check is > -1. When storage yields the -1
            // default passed below, the cache stays unloaded, so each later read queries storage
            // again.
            if (iotRegionId > -1)
                return iotRegionId

            iotRegionId = SharedPreferenceUtil.getInt("SP_KEY_REGION_ID", -1)

            return iotRegionId
        }
        set(value) {
            iotRegionId = value
            // Every negative value counts as unset. Setting -5 keeps -5 in memory but removes the
            // stored key, so the next read fails the > -1 check, reloads from storage, and returns
            // -1.
            if (value < 0) {
                SharedPreferenceUtil.remove("SP_KEY_REGION_ID")
            } else {
                SharedPreferenceUtil.putInt("SP_KEY_REGION_ID", value)
            }
        }

    /**
     * An empty string means not loaded; the same cache-then-storage pattern repeats for each
     * string property below.
     */
    private var iotServiceGatewayProtocol = ""
    var SERVICE_GATEWAY_PROTOCOL: String
        get() {
            if (!TextUtils.isEmpty(iotServiceGatewayProtocol))
                return iotServiceGatewayProtocol

            // Whatever getString returns becomes the cache; if that is empty, the next read
            // queries storage again.
            iotServiceGatewayProtocol = SharedPreferenceUtil.getString("SP_KEY_GATEWAY_PROTOCOL")

            return iotServiceGatewayProtocol
        }
        set(value) {
            iotServiceGatewayProtocol = value
            // An empty value deletes the stored key instead of saving an empty string, which keeps
            // storage consistent with the empty not-loaded marker.
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_GATEWAY_PROTOCOL")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_GATEWAY_PROTOCOL", value)
            }
        }

    private var iotServiceGatewayDomain = ""
    var SERVICE_GATEWAY_DOMAIN: String
        get() {
            if (!TextUtils.isEmpty(iotServiceGatewayDomain))
                return iotServiceGatewayDomain

            iotServiceGatewayDomain = SharedPreferenceUtil.getString("SP_KEY_GATEWAY_DOMAIN")

            return iotServiceGatewayDomain
        }
        set(value) {
            iotServiceGatewayDomain = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_GATEWAY_DOMAIN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_GATEWAY_DOMAIN", value)
            }
        }

    /**
     * STUN host for the common platform; the special platform keeps a separate value under its own
     * key.
     */
    private var iotServiceStun = ""
    var SERVICE_STUN: String
        get() {
            if (!TextUtils.isEmpty(iotServiceStun)) return iotServiceStun

            iotServiceStun = SharedPreferenceUtil.getString("SP_KEY_STUN_DOMAIN")

            return iotServiceStun
        }
        set(value) {
            iotServiceStun = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_STUN_DOMAIN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_STUN_DOMAIN", value)
            }
        }

    /**
     * The web H5 host has no special-platform counterpart in this object.
     */
    private var iotWebH5 = ""
    var SERVICE_WEB_H5: String
        get() {
            if (!TextUtils.isEmpty(iotWebH5))
                return iotWebH5

            iotWebH5 = SharedPreferenceUtil.getString("SP_KEY_WEB_H5_DOMAIN")

            return iotWebH5
        }
        set(value) {
            iotWebH5 = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_WEB_H5_DOMAIN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_WEB_H5_DOMAIN", value)
            }
        }

    /**
     * Follows the same -1 sentinel and negative-removes-key rules as REGION_ID, but uses its own
     * key, so both platforms can hold a region at once.
     */
    private var iotSpecialRegionId = -1
    var SPECIAL_REGION_ID: Int
        get() {
            if (iotSpecialRegionId > -1)
                return iotSpecialRegionId

            iotSpecialRegionId = SharedPreferenceUtil.getInt("SP_KEY_SPECIAL_REGION_ID", -1)

            return iotSpecialRegionId
        }
        set(value) {
            iotSpecialRegionId = value
            if (value < 0) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_REGION_ID")
            } else {
                SharedPreferenceUtil.putInt("SP_KEY_SPECIAL_REGION_ID", value)
            }
        }

    /**
     * Special-platform gateway protocol, cached and persisted independently of
     * SERVICE_GATEWAY_PROTOCOL.
     */
    private var iotSpecialServiceGatewayProtocol = ""
    var SPECIAL_SERVICE_GATEWAY_PROTOCOL: String
        get() {
            if (!TextUtils.isEmpty(iotSpecialServiceGatewayProtocol))
                return iotSpecialServiceGatewayProtocol

            iotSpecialServiceGatewayProtocol = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_GATEWAY_PROTOCOL")

            return iotSpecialServiceGatewayProtocol
        }
        set(value) {
            iotSpecialServiceGatewayProtocol = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_GATEWAY_PROTOCOL")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_SPECIAL_GATEWAY_PROTOCOL", value)
            }
        }

    /**
     * Special-platform gateway domain; clearing it leaves the common-platform domain untouched.
     */
    private var iotSpecialServiceGatewayDomain = ""
    var SPECIAL_SERVICE_GATEWAY_DOMAIN: String
        get() {
            if (!TextUtils.isEmpty(iotSpecialServiceGatewayDomain))
                return iotSpecialServiceGatewayDomain

            iotSpecialServiceGatewayDomain = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_GATEWAY_DOMAIN")

            return iotSpecialServiceGatewayDomain
        }
        set(value) {
            iotSpecialServiceGatewayDomain = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_GATEWAY_DOMAIN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_SPECIAL_GATEWAY_DOMAIN", value)
            }
        }

    /**
     * Special-platform STUN host, stored under its own key.
     */
    private var iotSpecialServiceStun = ""
    var SPECIAL_SERVICE_STUN: String
        get() {
            if (!TextUtils.isEmpty(iotSpecialServiceStun)) return iotSpecialServiceStun

            iotSpecialServiceStun = SharedPreferenceUtil.getString("SP_KEY_SPECIAL_STUN_DOMAIN")

            return iotSpecialServiceStun
        }
        set(value) {
            iotSpecialServiceStun = value
            if (TextUtils.isEmpty(value)) {
                SharedPreferenceUtil.remove("SP_KEY_SPECIAL_STUN_DOMAIN")
            } else {
                SharedPreferenceUtil.putString("SP_KEY_SPECIAL_STUN_DOMAIN", value)
            }
        }

    /**
     * Resets every property through its setter, so each assignment also removes the matching
     * SharedPreferences key and later reads find nothing until new values are set. It is
     * independent of IoTCfgCenter.clear(); calling one does not reset the other.
     */
    fun clear() {
        REGION_ID = -1
        SERVICE_GATEWAY_PROTOCOL = ""
        SERVICE_GATEWAY_DOMAIN = ""
        SERVICE_STUN = ""
        SERVICE_WEB_H5 = ""
        SPECIAL_REGION_ID = -1
        SPECIAL_SERVICE_GATEWAY_PROTOCOL = ""
        SPECIAL_SERVICE_GATEWAY_DOMAIN = ""
        SPECIAL_SERVICE_STUN = ""
    }
}
