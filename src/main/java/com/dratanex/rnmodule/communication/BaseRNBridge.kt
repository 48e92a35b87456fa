package com.dratanex.rnmodule.communication

import com.dratanex.bridge.transport.BridgeValueMapper
import com.dratanex.rnmodule.UGRNErrorCode
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import org.koin.core.component.KoinComponent

/**
 * Base of the UGRN* bridge modules: one coroutine scope per module (made again after a cleanup
 * cancels it), Koin lookups, and a cleanup hook run when React tears the module down.
 */
abstract class BaseRNBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), KoinComponent {

    /** Log tag of the concrete bridge. */
    protected abstract val logTag: String

    private var moduleScope: CoroutineScope? = null

    /** The module's scope; a cancelled scope is replaced by a new one. */
    @Synchronized
    fun getModuleScope(): CoroutineScope =
        moduleScope?.takeIf { it.isActive }
            ?: CoroutineScope(SupervisorJob() + Dispatchers.Main).also { moduleScope = it }

    /** Sends [event] with [data] to the JS listeners (RCTDeviceEventEmitter). */
    protected fun emit(event: String, data: Map<String, Any?>) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(event, DratanexCommunicationUtils.mapToWritableMap(data))
    }

    /** Resolves with `{code: 0, message: "success", data}`. */
    protected fun Promise.success(data: Any? = null) =
        resolve(BridgeValueMapper.createResponse(UGRNErrorCode.SUCCESS.code, "success", data))

    /** Rejects with the error's number as code and [message] (the error's own text when null). */
    protected fun Promise.fail(error: UGRNErrorCode, message: String? = null) =
        reject(error.code.toString(), message ?: error.message)

    /** Releases what the concrete bridge holds (listeners, flows, device state). */
    protected open fun onModuleCleanup() {}

    override fun invalidate() {
        onModuleCleanup()
        synchronized(this) {
            moduleScope?.cancel()
            moduleScope = null
        }
        super.invalidate()
    }
}
