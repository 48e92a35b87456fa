/*
 * Represents one cloud device panel: it loads the device info, the property values and the thing
 * model (TSL) through shared request caches, keeps them in memory, and updates them from signaling
 * notifications. init fetches info and properties in parallel, plus the TSL when productKey and
 * deviceName are already known, then calls subscribe. subscribe registers this object for every
 * NotificationType and adds a connection listener that re-registers the device topic whenever the
 * channel opens. setProperties sends an authenticated HTTP request and then parks a one-shot watch
 * on eventEmitter; onMessage finds that watch when the matching property-change notification
 * arrives and emits it. propertyMap, tsl and thingInfo are shared by all these paths; refreshJob
 * is guarded by lock, and eventCallbacks by its own monitor.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsignaling.MessageNotificationCallback
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.NotificationMessage
import com.ixleto.iot.appsdk.libsignaling.NotificationType
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.callback.PanelCallbackWrapper
import com.ixleto.iot.appsdk.libthing.callback.PanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingEventGetRsp
import com.ixleto.iot.appsdk.libthing.model.ThingInfo
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSL
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum
import java.lang.ref.SoftReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Null productKey or deviceName become empty strings in thingInfo, so the subscribe call in the
 * init block returns early until init replaces thingInfo with the server's copy.
 */
class CloudPanelDevice(internal val iotId: String, productKey: String?, deviceName: String?, origin: String?) : MessageNotificationCallback(), IPanelDevice {
    /**
     * Set to true by destroy and by a DEVICE_UNBIND notification; no shown code sets it back to
     * false.
     */
    override var isInvalidated: Boolean = false

    /**
     * 设备属性
     */
    private var propertyMap: JSONObject? = null

    /**
     * 设备信息原始数据的软引用缓存
     */
    private var cachedRawData: SoftReference<String?>? = null

    /**
     * init replaces this object with the server's ThingInfo, so productKey and sn may be empty
     * before init and filled after it.
     */
    internal var thingInfo: ThingInfo = ThingInfo().apply {
        this.productKey = productKey ?: ""
        this.sn = deviceName ?: ""
    }

    /**
     * A non-null value means subscribe has added a listener; unsubscribe uses it as the sign that
     * there is something to tear down.
     */
    @Volatile
    private var connectionListener: SignalingConnectionListener? = null

    /** tsl */
    private var tsl: ThingTSL? = null

    /**
     * Guarded by synchronizing on the list itself. Each entry wraps one IPanelEventCallback, and
     * subscribeEvent keeps a callback from being added twice.
     */
    private val eventCallbacks = ArrayList<PanelEventCallback>()

    /**
     * Holds the one-shot watches that setProperties registers under WatchEventInfo strings;
     * matchSetPropertyNotify looks them up by name.
     */
    internal val eventEmitter = EventEmitter()

    /**
     * Holds at most one pending property refresh; it is swapped or cancelled only while holding
     * lock.
     */
    @Volatile
    private var refreshJob: Job? = null
    internal val lock = Any() // 用于同步访问

    /**
     * If data is null, propertyMap keeps its previous value. A cast failure is swallowed and also
     * keeps the previous map.
     */
    private fun cachePropertyMap(response: IoTResponse?) {
        try {
            //属性不为必须
            response?.data?.also { data ->
                propertyMap = (data as JSONObject).getJSONObject(("propertyMap"))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The safe cast means data that is not a ThingTSL sets tsl to null instead of throwing.
     */
    private fun cacheTslRsp(response: IoTResponse) {
        tsl = response.data as? ThingTSL
    }

    /**
     * Sends the topic-register command over signaling with lens 0. The connection listener's
     * onOpen calls this again after every reconnect.
     */
    internal fun registerTopic() {
        SignalingDeviceMgr.sendMessageC2S(
            thingInfo.productKey, thingInfo.sn, 0, SignalingCmdDef.THING_TOPIC_REGISTER,
            mapOf("iotId" to iotId),
            RegisterTopicListener(this)
        )
    }

    // 启动新的属性刷新任务，并取消之前的任务
    internal fun schedulePropertyRefresh() {
        // The new job is launched before the lock is taken, and then replaces the old one. The
        // previous refresh is cancelled, so only the latest request keeps running.
        val job = MainScope().launch(Dispatchers.IO) {
            PropertyRefreshJob(this@CloudPanelDevice).refresh(this)
        }
        synchronized(lock) {
            refreshJob?.cancel()
            refreshJob = job
        }
    }

    /**
     * getPropertyValue builds a fresh object through a JSON round trip, so changing propertyValue
     * does not change the map; the value must be written back below.
     */
    internal fun updateLocalProperty(lensId: Int?, identifier: String, value: Any?) {
        val lensIndex = lensId ?: 0
        val propertyValue = getPropertyValue(lensIndex, identifier, propertyMap) ?: ThingPropertyValue(null, null, null)
        // The value is stored as text: 1 becomes "1", true becomes "true", and a null value
        // becomes "null".
        propertyValue.value = value.toString()
        propertyValue.time = System.currentTimeMillis()
        try {
            propertyMap?.apply {
                val json = getJSONArray(identifier)
                if (json != null) {
                    // An index past the end pads with nulls first. With one entry and lensIndex 3,
                    // the value lands at index 3. When propertyMap is null, nothing is stored.
                    if (lensIndex < json.size) {
                        json[lensIndex] = propertyValue
                    } else {
                        while (json.size < lensIndex) {
                            json.add(null)
                        }
                        json.add(propertyValue)
                    }
                } else {
                    // An identifier not yet in the map is stored as a one-element list whatever
                    // lensIndex is, so it is read back at lens 0.
                    put(identifier, arrayListOf(propertyValue))
                }
            }
        } catch (t: Throwable) {
            // Failures are only logged, so a bad update leaves the map as it was and never reaches
            // the caller.
            IoTLogger.e(TAG, "updateLocalProperties identifier=$identifier value=$value $this", t)
        }
    }


    /**
     * Marks the panel invalid before tearing down subscriptions; finalize also calls this.
     */
    override fun destroy() {
        isInvalidated = true
        unsubscribe()
    }


    /**
     * Acts only while a connection listener exists and resets it to null, so calls after the first
     * are no-ops until subscribe runs again.
     */
    internal fun unsubscribe() {
        if (thingInfo.productKey.isNullOrEmpty() || thingInfo.sn.isNullOrEmpty()) {
            IoTLogger.w(TAG, "unsubscribe need productKey and deviceName $this")
            return
        }
        connectionListener?.let {
            SignalingDeviceMgr.removeConnectionMessageListener(it)
            SignalingDeviceMgr.sendMessageC2S(thingInfo.productKey, thingInfo.sn, 0, SignalingCmdDef.THING_TOPIC_UNREGISTER, mapOf("iotId" to iotId), null)
            // Mirrors subscribe by removing this object from every notification type.
            NotificationType.values().forEach { type -> MsgNotificationMgr.unsubscribe(type, this) }
            connectionListener = null
            eventEmitter.off()
        }
    }

    /**
     * Runs when the JVM collects the object, so a panel that was never destroyed still unregisters
     * its topic.
     */
    protected fun finalize() {
        destroy()
    }

    /**
     * Authenticated request for the device's latest event; GetLastEventCallback receives the
     * response, which is parsed as ThingEventGetRsp.
     */
    override fun getLastEvent(panelCallback: IPanelCallback) {
        val context = PanelCallbackWrapper(panelCallback)
        GatewayAPIUtil.authRequest(
            "/client/thing/events/get",
            mapOf("iotId" to iotId),
            GetLastEventCallback(context), ThingEventGetRsp::class.java
        )
    }

    /**
     * Always reads lens 0.
     */
    override fun getPropertyValue(identifier: String): ThingPropertyValue? {
        return getPropertyValue(identifier, propertyMap)
    }

    /**
     * Adds the unit from the TSL property's specs when specs is a JSONObject with a non-empty
     * "unit". Otherwise the value is returned unchanged, or null when no value is cached. Setting
     * the unit does not change propertyMap, because the value is a fresh copy.
     */
    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? {
        val propertyValue: ThingPropertyValue? = getPropertyValue(identifier, propertyMap)
        val thingTSLProperty = getThingTSLProperty(identifier)
        if (thingTSLProperty != null && propertyValue != null) {
            try {
                val specs = thingTSLProperty.dataType.specs
                val unit = if (specs is JSONObject) {
                    specs.getString("unit")
                } else {
                    null
                }
                if (!TextUtils.isEmpty(unit)) {
                    propertyValue.unit = unit
                }
            } catch (t: Throwable) {
                IoTLogger.e(TAG, "getPropertyValueUnit property=$thingTSLProperty $this", t)
            }
        }
        return propertyValue
    }

    /**
     * Reading the status has a side effect: a DISCONNECT result calls subscribe to re-add the
     * listener. The status read before that call is what gets returned.
     */
    override fun getSigChannelStatus(): SigConnectStatusEnum {
        val status = SignalingDeviceMgr.connectStatus
        if (status == SigConnectStatusEnum.DISCONNECT) {
            subscribe()
        }
        return status
    }

    override fun getStatus(panelCallback: IPanelCallback) {
        getDeviceStatus(iotId, panelCallback)
    }


    /**
     * Returns null until a TSL has been cached by init or getTslByCache.
     */
    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? {
        return tsl?.properties?.firstOrNull { it -> it.identifier == identifier }
    }

    /**
     * Needs productKey and sn from the constructor or from a finished init. On success the TSL is
     * cached and the caller receives the response's rawData.
     */
    override fun getTslByCache(panelCallback: IPanelCallback?) {
        val context = PanelCallbackWrapper(panelCallback)
        if (thingInfo.productKey.isNullOrEmpty() || thingInfo.sn.isNullOrEmpty()) {
            context.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_NEED_INIT))
            return
        }
        MainScope().launch(Dispatchers.IO) {
            val response = getTsl(thingInfo.productKey, thingInfo.sn)
            if (response == null) {
                context.onComplete(false, IoTSDKError(ErrorCode.API_REQUEST_ERROR))
            } else {
                cacheTslRsp(response)
                context.onComplete(true, response.rawData)
            }
        }
    }

    /**
     * When the soft reference still holds data, this re-subscribes and answers at once. Otherwise
     * it fetches everything on the IO dispatcher.
     */
    override fun init(context: Context?, panelCallback: IPanelCallback) {
        val funcContext = PanelCallbackWrapper(panelCallback)
        var result = cachedRawData?.get()
        if (result != null) {
            IoTLogger.d(TAG, "$iotId init PanelDevice 0 $this")
            subscribe()
            funcContext.onComplete(true, cachedRawData!!.get())
            return
        } else {
            MainScope().launch(Dispatchers.IO) {
                IoTLogger.d(TAG, "$iotId init PanelDevice 1 $this")
                try {
                    val time = System.currentTimeMillis()
                    val param: Map<String, Any> = mapOf("iotId" to iotId)
                    // The result order is fixed: index 0 is the info, index 1 the properties, and
                    // index 2 the TSL, which is present only when the next check adds it.
                    val defferList: ArrayList<Deferred<*>> =
                        arrayListOf(async { thingInfoAsync(param) }, async { propertiesAsync(param) })
                    // The TSL request needs productKey and deviceName. A panel built without them
                    // fetches the TSL later, after the info response fills thingInfo.
                    if (!thingInfo.productKey.isNullOrEmpty() && !thingInfo.sn.isNullOrEmpty()) {
                        defferList.add(async { tslAsync() })
                    }
                    // awaitAll rethrows the first failure, which the catch below reports as
                    // THING_MODEL_INIT_FAILED.
                    val results = defferList.awaitAll()

                    val infoResponse = results[0] as IoTResponse?
                    val propertyResponse = results[1] as IoTResponse?
                    val tslResponse = results.getOrNull(2) as IoTResponse?
                    if (infoResponse == null) {
                        funcContext.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_INFO))
                        return@launch
                    }
                    // thingInfo must be replaced before subscribe, which returns early without
                    // productKey and sn.
                    thingInfo = infoResponse.data as ThingInfo
                    subscribe()
                    // Uses the TSL from the parallel batch, or else fetches it now with the keys
                    // the info response supplied.
                    val resolvedResponse = tslResponse ?: getTsl(thingInfo.productKey, thingInfo.sn)
                    if (resolvedResponse == null) {
                        funcContext.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_TSL))
                        return@launch
                    }
                    // Errors are reported in a fixed order: info first, then TSL, then properties.
                    if (propertyResponse == null) {
                        funcContext.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED_PROPERTIES))
                        return@launch
                    }

                    // Caches are written only after all three responses exist. cachedRawData is
                    // set last, so init's fast path only sees a complete load.
                    cachePropertyMap(propertyResponse)
                    cacheTslRsp(resolvedResponse)
                    cachedRawData = SoftReference(infoResponse.rawData)
                    funcContext.onComplete(true, infoResponse.rawData)
                    IoTLogger.i(TAG, "init PanelDevice  take ${System.currentTimeMillis() - time}ms $this")
                } catch (t: Throwable) {
                    funcContext.onComplete(false, IoTSDKError(ErrorCode.THING_MODEL_INIT_FAILED))
                }
            }
        }
    }


    @Synchronized
    override fun onMessage(message: NotificationMessage) {
        // For example, a message with a different productKey but the same iotId still passes this
        // check.
        if (!(message.productKey == thingInfo.productKey && message.deviceName == thingInfo.sn) && message.iotId != iotId) {
            return
        }
        IoTLogger.d(TAG, "${thingInfo.sn} onMessage property notify $message $this")
        // A property push carries fresh values, so any pending polling refresh is cancelled first.
        if (message.type == NotificationType.DEVICE_THING_PROPERTIES_CHANGE) {
            //cancel the pending refresh job
            clearRefreshJob()
            message.data?.forEach { (identifier, value) ->
                try {
                    // A value shaped like {value, time} is unwrapped to its "value" string; any
                    // other value is stored as it is.
                    val newAddParams = if (value is JSONObject && value.containsKey("value") && value.containsKey("time")) {
                        val valueJson = value.getString("value")
                        valueJson
                    } else {
                        value
                    }
                    matchSetPropertyNotify(message.id, identifier)
                    // A null value throws at the !! and is logged by the catch, so only that
                    // identifier is skipped.
                    updateLocalProperty(message.lensId, identifier, newAddParams!!)
                } catch (t: Throwable) {
                    IoTLogger.w(TAG, "updateLocalProperties failed, not support format: $value $this")
                }
            }
            //更新到这里，一定是在原有property的基础上更新，或则新增
            IoTLogger.d(TAG, "onMessage new properties json $propertyMap")
        }
        // Every message type reaches the callbacks, not only property changes. Each callback gets
        // its own coroutine on MainScope, whose dispatcher is the main thread.
        synchronized(eventCallbacks) {
            IoTLogger.d(TAG, "onMessage callback size=${eventCallbacks.size} $this")
            eventCallbacks.forEach { callback ->
                MainScope().launch {
                    this@CloudPanelDevice.notifyEvent(this, message, callback)
                }
            }
        }
        // The cache is cleared using the constructor iotId. Event callbacks have already been
        // notified of this message before they are dropped.
        if (message.type == NotificationType.DEVICE_UNBIND) {
            // Unbind clears the shared caches on IO, cancels refreshing, unsubscribes, drops all
            // callbacks and marks the panel invalid.
            IoTLogger.e(TAG, "onMessage device unbind. panel invalid $this")
            val iotId = this.iotId
            val params = mapOf("iotId" to iotId)
            MainScope().launch(Dispatchers.IO) {
                clearCaches(params)
            }
            clearRefreshJob()
            unsubscribe()
            synchronized(eventCallbacks) {
                eventCallbacks.clear()
            }
            isInvalidated = true
        }
    }


    /**
     * Cancels and forgets the pending refresh under the same lock that schedulePropertyRefresh
     * uses.
     */
    private fun clearRefreshJob() {
        synchronized(lock) {
            refreshJob?.cancel()
            refreshJob = null
        }
    }

    // 可以根据需求调整超时时间
    internal var propertiesTimeout: Long = 10000

    /**
     * Enforces a floor of 5000: 3000 becomes 5000, while 12000 is kept.
     */
    override fun setPropertiesTimeout(timeout: Long) {
        this.propertiesTimeout = if (timeout < 5000) {
            5000
        } else {
            timeout // 上限维持原值
        }
    }

    /**
     * Runs after the property initializers above it, so thingInfo already holds the constructor
     * keys when subscribe checks them.
     */
    init {
        subscribe()
    }

    /**
     * Requires productKey and sn. Every call subscribes to all notification types again, but the
     * connection listener object is created only once.
     */
    internal fun subscribe() {
        if (thingInfo.productKey.isNullOrEmpty() || thingInfo.sn.isNullOrEmpty()) {
            IoTLogger.w(TAG, "subscribe need productKey and deviceName $this")
            return
        }
        NotificationType.values().forEach { type -> MsgNotificationMgr.subscribe(type, this) }
        if (connectionListener == null) {
            connectionListener = object : SignalingConnectionListener {
                // A close needs no action here; onOpen re-registers the topic when the connection
                // returns.
                override fun onClose(code: Int, reason: String?, remote: Boolean) {
                }

                // After a reconnect the topic registration is sent again so notifications keep
                // arriving.
                override fun onOpen(status: Int, message: String?) {
                    registerTopic()
                }
            }
        }
        connectionListener?.also {
            // The register command is sent only when addConnectionMessageListener returns true.
            val added = SignalingDeviceMgr.addConnectionMessageListener(it)
            if (added) {
                SignalingDeviceMgr.sendMessageC2S(
                    thingInfo.productKey, thingInfo.sn, 0, SignalingCmdDef.THING_TOPIC_REGISTER,
                    mapOf("iotId" to iotId),
                    RegisterTopicListener(this)
                )
            }
        }
    }

    /**
     * Subscribes first, so events can flow even if init has not finished. A callback already
     * wrapped in the list is ignored.
     */
    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "subscribeEvent $panelEventCallback $this")
        subscribe()
        synchronized(eventCallbacks) {
            if (eventCallbacks.map { it.callback }.contains(panelEventCallback)) {
                return
            }
            eventCallbacks.add(PanelEventCallback(panelEventCallback))
        }
    }

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean {
        return supportAbility(thingAbilityEnum, this.propertyMap)
    }

    /**
     * True only when the identifier has a cached value and is also defined in the TSL.
     */
    override fun supportProperty(identifier: String): Boolean {
        return propertyMap != null && propertyMap!!.containsKey(identifier) && getThingTSLProperty(identifier) != null
    }

    /**
     * When the CapsList property is supported, its JSON string array alone decides the answer. For
     * example, a value of ["a","b"] makes "b" supported even if the TSL lists no such service.
     * Otherwise the TSL services decide.
     */
    override fun supportService(identifier: String): Boolean {
        val flag = tsl?.services?.firstOrNull { it -> it.identifier == identifier } != null
        val capKey = ThingPropertyEnum.CapsList.identifier
        if (!supportProperty(capKey)) {
            //如果不支持caplist，就以标准接口
            return flag
        }
        //如果支持caplist，需要先判断是否这个service？
        val funcProperty = getPropertyValue(capKey) ?: return false
        val funcValue = funcProperty.value ?: return false
        val funcs = JsonUtils.parseArray(funcValue, String::class.java)?.toList() ?: emptyList<String>()
        return funcs.contains(identifier)
    }


    /**
     * Removes the first wrapper holding this callback; an unknown callback is ignored.
     */
    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) {
        IoTLogger.i(TAG, "unsubscribeEvent $panelEventCallback $this")
        synchronized(eventCallbacks) {
            eventCallbacks.firstOrNull { it.callback == panelEventCallback }?.also {
                eventCallbacks.remove(it)
            }
        }
    }

    /**
     * On success the response is cached and the caller receives rawData. On failure the error
     * object is passed through unchanged.
     */
    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) {
        getProperties(iotId, object : IPanelCallback {
            override fun onComplete(bSuc: Boolean, any: Any?) {
                if (bSuc) {
                    cachePropertyMap(any as IoTResponse)
                }
                panelCallback?.onComplete(bSuc, if (bSuc) (any as IoTResponse).rawData else any)
            }
        }, noCache)
    }


    /**
     * Empty items fail at once. The HTTP request is sent before the watch is set up, and the
     * watch's name needs the request's id.
     */
    override fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback) {
        val context = PanelCallbackWrapper(panelCallback)
        if (items.isEmpty()) {
            context.onComplete(false, IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR))
            return
        }
        subscribe()
        // Ref holders are shared mutable boxes that let the request callback, the event callback
        // and the timeout task see values set after they were built.
        val watchName = Ref.ObjectRef<String?>()
        val responseData = Ref.ObjectRef<String?>()
        // Set once the watch below is registered: the property-change echo (or its timeout) then
        // answers the caller instead of the HTTP response.
        val callbackSuppressed = Ref.BooleanRef()
        val response = setProperties(iotId, lensId, items,
            SetPropertiesRequestCallback(watchName, context, this, items, responseData, callbackSuppressed, lensId))
        //如果value，跟目前属性值一样，就不需要等待返回了，直接忽略
        try {
            // A single item whose value equals the cached lens-0 value returns without a watch, so
            // the HTTP callback answers. For example, cached "1" and new 1 compare as "1" == "1".
            if (items.size == 1) {
                val first = items.keys.first()
                val newValue = items[first]
                val property = getPropertyValue(first)
                if (property?.value == "$newValue") {
                    return
                }
            }
        } catch (t: Exception) {
            IoTLogger.w(TAG, "setProperties check new value", t)
        }
        callbackSuppressed.element = true
        // The name uses only the first key, for example "power^<request id>^<now>"; for several
        // items, a notification for that first identifier completes the watch.
        watchName.element = WatchEventInfo(items.keys.first(), response.id).toString()
        IoTLogger.i(TAG, "setProperties watch notify: ${watchName.element}")
        // once registers a one-shot listener for this name, together with
        // SetPropertiesTimeoutTask.
        eventEmitter.once(
            watchName.element!!,
            SetPropertiesEventCallback(context, responseData, response),
            SetPropertiesTimeoutTask(watchName, this, context)
        )
    }

    /**
     * 从消息通知的数据中，比对是否为inVoke属性设置通知
     * @param requestId 通知中的请求ID
     * @param identifier 通知中的属性标识符
     */
    private fun matchSetPropertyNotify(requestId: String, identifier: String) {
        // First looks for a watch whose name contains the notification's request id. Failing that,
        // it picks the oldest watch for the same identifier; for example, with "power" watches
        // stamped 100 and 200, the one stamped 100 is emitted.
        val names: Set<String> = eventEmitter.getAllEventNames()
        // 查找包含requestId的事件名，找到则直接触发该事件
        var watchInfo: String? = names.firstOrNull {
            it.contains(requestId);
        };
        if (watchInfo == null || watchInfo.isEmpty()) {
            //没找到原来的请求，支持通过identifier匹配
            watchInfo = names
                .mapNotNull { name -> WatchEventInfo.parse(name) }  // 解析所有事件名
                .sortedBy { info -> info.timestamp }           // 按时间戳排序
                .firstOrNull { info -> info.identifier == identifier }  // 查找匹配identifier的事件
                ?.toString()
        }
        if (watchInfo != null && watchInfo.isNotEmpty()) {
            IoTLogger.i(TAG, "matched property change: $watchInfo");
            // Emitting the name fires the SetPropertiesEventCallback that setProperties registered
            // for it.
            eventEmitter.emit(watchInfo);
        }
    }


    override fun setProperties(thingProperty: ThingTSLProperty, value: Any, panelCallback: IPanelCallback) {
        setProperties(java.util.HashMap<String, Any>().apply {
            this[thingProperty.identifier] = value
        }, panelCallback)
    }

    /**
     * Tries the signaling channel first. If that call throws, the same lens, identifier and args
     * go to the HTTP invoke endpoint instead.
     */
    override fun invokeService(lensId: Int, identifier: String, args: Map<String, Any?>?, panelCallback: IPanelCallback?, timeout: Int?) {
        // Null args become an empty map for both the signaling call and the HTTP call.
        val args = args ?: mutableMapOf<String, Any>()
        try {
            // With no panelCallback, no listener is passed to the signaling call.
            val callbackPanelContext = if (panelCallback == null) null else InvokeServiceBySignallingListener(PanelCallbackWrapper(panelCallback))
            SignalingDeviceMgr.invokeThingService(thingInfo.productKey, thingInfo.sn, lensId, identifier, args, callbackPanelContext, timeout)
        } catch (_: Exception) {
            val funcContext = PanelCallbackWrapper(panelCallback)
            GatewayAPIUtil.authRequest(
                "/client/thing/service/invoke",
                mapOf(
                    "lensId" to lensId,
                    "iotId" to iotId,
                    "identifier" to identifier, "args" to args
                ), InvokeServiceCallback(funcContext), null
            )
        }
    }


    /**
     * 属性设置的监听事件名，格式为 identifier^requestId^timestamp
     */
    class WatchEventInfo(val identifier: String, val timestamp: Long, val requestId: String) {

        /**
         * Stamps the current time, so two watches on the same identifier and request id still get
         * distinct names.
         */
        constructor(identifier: String, requestId: String) : this(identifier, System.currentTimeMillis(), requestId)

        /**
         * Equality requires identifier, requestId and timestamp all to match, which agrees with
         * hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WatchEventInfo) return false
            if (identifier != other.identifier) return false
            if (requestId != other.requestId) return false
            return timestamp == other.timestamp
        }

        // 添加hashCode()方法来确保对象在集合中的一致性行为
        override fun hashCode(): Int {
            // Combines the same three fields that equals compares.
            var result = identifier.hashCode()
            result = 31 * result + requestId.hashCode()
            result = 31 * result + timestamp.hashCode()
            return result
        }

        override fun toString(): String {
            // The field order matches parse: WatchEventInfo("power", "42", 1000) becomes
            // "power^42^1000".
            return listOf(identifier, requestId, timestamp.toString()).joinToString(separator = "^")
        }

        companion object {
            /**
             * Reverses toString: "power^42^1000" gives identifier "power", requestId "42" and
             * timestamp 1000. A name without "^" returns null, and a non-numeric timestamp is
             * logged and returns null.
             */
            fun parse(str: String): WatchEventInfo? {
                if (!str.contains("^")) {
                    return null
                }
                val split = str.split("^")
                val identifier = split[0]
                val requestId = split[1]
                val timestamp = split[2]
                try {
                    return WatchEventInfo(identifier = identifier, requestId = requestId, timestamp = timestamp.toLong())
                } catch (t: Throwable) {
                    IoTLogger.e(TAG, "WatchEventInfo parse error:$str")
                    return null
                }
            }
        }
    }

    /**
     * The caches below belong to the class, so every panel instance shares them.
     */
    companion object {

        const val TAG = "RSC:CloudPanelDevice"

        private fun createThingInfoCache(): ThingInfoCache {
            return ThingInfoCache()
        }

        private fun createPropertiesCache(): PropertiesCache {
            return PropertiesCache()
        }

        private fun createTslRequest(): TSLCache {
            return TSLCache()
        }

        /**
         * The lazy delegates use Kotlin's default synchronized initialization, so each cache is
         * created once even when first touched from several threads.
         */
        internal val mThingInfoCache: ThingInfoCache by lazy { createThingInfoCache() }
        internal val mPropertiesCache: PropertiesCache by lazy { createPropertiesCache() }
        private val tslRequest: TSLCache by lazy { createTslRequest() }

        // 按productKey和deviceName请求物模型
        internal suspend fun getTsl(productKey: String?, deviceName: String?): IoTResponse? {
            // Goes through the shared TSLCache; callers treat a null result as a failed request.
            val params = linkedMapOf("productKey" to productKey, "deviceName" to deviceName)
            return tslRequest.request(params)
        }

        @JvmStatic
        fun clearPropertiesCache(iotId: String) {
            val params = mapOf("iotId" to iotId)
            MainScope().launch(Dispatchers.IO) {
                clearPropertiesCache(params)
            }
        }

        /**
         * 查询设备在线状态。
         * @param iotId 设备在物联网平台的唯一标识
         * @param panelCallback 回调接口
         */
        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            // Authenticated status request; DeviceStatusCallback receives the response through the
            // wrapped callback.
            val wrapper = PanelCallbackWrapper(panelCallback)

            // Prepare the request
            val request = mapOf("iotId" to iotId)

            // Make the request
            GatewayAPIUtil.authRequest(
                "/client/thing/status/get",
                request, DeviceStatusCallback(wrapper), null
            )
        }

        /**
         * 调用此接口查询设备所有属性值。
         * @param iotId 设备在物联网平台的唯一标识
         * @param panelCallback 回调接口
         */
        @JvmStatic
        fun getProperties(iotId: String, panelCallback: IPanelCallback?) {
            // This overload always bypasses the cache and wraps the caller in PropertiesCallback.
            var callback: IPanelCallback = PropertiesCallback(panelCallback)
            getProperties(iotId, callback, true)
        }

        /**
         * 调用此接口查询设备所有属性值。
         * @param iotId 设备在物联网平台的唯一标识
         * @param panelCallback 回调接口
         */
        @JvmStatic
        fun getProperties(
            iotId: String, panelCallback: IPanelCallback?, noCache: Boolean
        ) {
            // Runs the suspending properties fetch on the IO dispatcher and delivers the result
            // through the wrapper.
            val wrapper = PanelCallbackWrapper(panelCallback)
            MainScope().launch(Dispatchers.IO) {
                getProperties(iotId, noCache, wrapper)
            }
        }


        /**
         * Returns null for a null map, an identifier with no array, or a lens index past the end;
         * for example, an array of two entries read with lensId 3 gives null. The JSON round trip
         * means callers always get fresh objects.
         */
        fun getPropertyValue(lensId: Int, identifier: String, propertyValues: JSONObject?): ThingPropertyValue? {
            if (propertyValues == null) {
                return null
            }
            val json = propertyValues.getJSONArray(identifier) ?: return null
            return JsonUtils.parseArray(JsonUtils.toJsonString(json), ThingPropertyValue::class.java)?.toList()?.getOrNull(lensId)
        }

        fun getPropertyValue(identifier: String, propertyValues: JSONObject?): ThingPropertyValue? {
            return getPropertyValue(0, identifier, propertyValues)
        }

        /**
         * 通过属性值获取透传的额外属性
         */
        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any?>>?) {
            // Passes noCache false, so the request may be answered from the properties cache.
            val callback = ThingExtraCallback(listener)
            getProperties(iotId, callback, false)
        }

        @JvmStatic
        fun setProperties(iotId: String, lensId: Int?, items: Map<String, Any?>, iotCallback: IoTCallback?): IoTRequest {
            val request = java.util.LinkedHashMap<String, Any>().apply {
                this["iotId"] = iotId
                this["items"] = items
                if (lensId != null) this["lensId"] = lensId
            }
            return GatewayAPIUtil.authRequest(
                "/client/thing/properties/set", request, iotCallback, null
            )
        }

        /**
         * Reads lens 0 of the ability's property and parses it as an integer array. For example, a
         * value of "[1,3]" with ability code 3 gives true; a missing property or a null parse
         * result gives false.
         */
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyValues: JSONObject?): Boolean {
            val property: ThingPropertyValue = getPropertyValue(thingAbilityEnum.propertyEnum.identifier, propertyValues)
                ?: return false
            val ability = JsonUtils.parseArray(property.value, Int::class.java)?.toList() ?: return false
            return ability.contains(thingAbilityEnum.ability.code)
        }
    }
}
