/*
 * Exposes static user-entity lookups that delegate to a UserEntityMgrBase, which is built lazily
 * and bound to GatewayAPIUtil and the ThingModel API set. init subscribes to the login-success
 * event, so each login triggers a fetch of every known entity id. It does this once, and only when
 * the COMMON cloud platform is supported. The public overloads reduce an enum or a single id to
 * the base's list-based or id-based calls.
 */
package com.ixleto.iot.appsdk.libaccount

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.enums.UserEntityEnum
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object UserEntityMgr {

    private const val TAG: String = "UserEntityMgr"

    private val base by lazy {
        UserEntityMgrBase(
            GatewayAPIUtil,
            IoTServerAPI.ThingModel,
            TAG
        )
    }

    /**
     * Set before subscribing, so later init calls do nothing; it is never reset.
     */
    private var initialized: Boolean = false

    private val onUserLoginSuccess = object : EventEmitter.EventCallback {
        override fun onEvent(vararg args: Any?) {
            IoTLogger.d(TAG, "onUserLoginSuccess")
            // Fetches all enum ids with no listener, so the outcome is not reported to anyone
            // here.
            getUserEntities(null)
        }
    }

    fun init() {
        if (!initialized && IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
            initialized = true
            IoTLogger.d(TAG, "init ${TAG}")
            //登陆成功的回调事件
            IoTDispatcher.also {
                // Checking has before on keeps the same callback from being registered twice for
                // the event.
                it.has("EVENT_USER_LOGIN_SUCCESS", onUserLoginSuccess).let { b ->
                    if (!b) {
                        it.on("EVENT_USER_LOGIN_SUCCESS", onUserLoginSuccess)
                    }
                }
            }
        }
    }

    /**
     * 获取用户属性
     */
    @JvmStatic
    fun getUserEntities(listener: OnResultListener<JSONObject>?) {
        getUserEntities(UserEntityEnum.entries.map { it.id }, listener)
    }

    /**
     * 获取用户属性
     */
    @JvmStatic
    fun getUserEntities(
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        base.getUserEntities(attributeIdList, listener)
    }

    @JvmStatic
    fun getUserEntity(entityEnum: UserEntityEnum, listener: OnResultListener<String>?) {
        getUserEntity(entityEnum.id, listener)
    }

    /**
     * 获取用户属性
     */
    @JvmStatic
    fun getUserEntity(entityId: Int, listener: OnResultListener<String>?) {
        base.getUserEntity(entityId, listener)
    }

}
