/*
 * Fetches user entity attributes through a UserEntityMgrBase bound to SpecialGatewayAPIUtil and
 * SpecialServerAPI.UserEntity. init subscribes to EVENT_SPECIAL_USER_LOGIN_SUCCESS. After that,
 * each special login success fetches the entities for every UserEntityEnum value with no listener,
 * so the result is discarded.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.SpecialServerAPI
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object SpecialUserEntityMgr {
    /**
     * Set only once SPECIAL is supported. Until then, each init call checks the platform support
     * again.
     */
    private var initialized: Boolean = false
    private val tag: String = "SpecialUserEntityMgr"
    /**
     * Built on the first getUserEntities or getUserEntity call, not at init.
     */
    private val userEntityMgr by lazy {
        UserEntityMgrBase(
            SpecialGatewayAPIUtil,
            SpecialServerAPI.UserEntity,
            tag
        )
    }

    fun init() {
        if (!initialized && IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
            initialized = true
            IoTLogger.d(tag, "init $tag")
            // Checking the exact callback object keeps it from being registered twice for the
            // event.
            val alreadyRegistered = IoTDispatcher.has("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onUserLoginSuccess)
            if (!alreadyRegistered) {
                //register callback when the first load
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onUserLoginSuccess)
            }
        }
    }


    @JvmStatic
    fun getUserEntities(listener: OnResultListener<JSONObject>?) {
        // Ids follow the enum's declaration order; a new enum entry is picked up automatically.
        val attributeIdList: List<Int> =
            UserEntityEnum.entries.map { it.id }
        getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntities(attributeIdList: List<Int>, listener: OnResultListener<JSONObject>?) {
        userEntityMgr.getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntity(entityEnum: UserEntityEnum, listener: OnResultListener<String>?) {
        getUserEntity(entityEnum.id, listener)
    }

    @JvmStatic
    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        userEntityMgr.getUserEntity(entityId, listener)
    }

    /**
     * The event arguments are ignored. Passing null means the refreshed entities reach no caller.
     */
    private val onUserLoginSuccess = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            IoTLogger.d(tag, "onUserLoginSuccess")
            getUserEntities(null)
        }
    }
}
