/*
 * Collects request fields through chainable setters, each returning the builder, and turns them
 * into an IoTRequest in build(). Each build() takes a snapshot: it draws a new random UUID, copies
 * the params map, and fixes the method to POST with an empty mutable header map, a null body and
 * no mock type. One builder can therefore produce several independent requests.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Method
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import java.io.File
import java.util.UUID

/** Builds the gateway's POST requests: a fresh id each, the terminal's unique key, no files. */
class IoTRequestBuilder {
    private var scheme = Scheme.HTTPS
    private var host = ""
    private var path = ""
    private var apiVersion: String? = null
    private var authType = APIAuthType.NONE
    private var timeout: Long? = null
    /**
     * setParams merges into this map with putAll and nothing clears it, so a reused builder keeps
     * earlier keys and a later call overwrites equal keys.
     */
    private val params = mutableMapOf<String, Any?>()

    fun setScheme(scheme: Scheme) = apply { this.scheme = scheme }
    fun setHost(host: String) = apply { this.host = host }
    fun setPath(path: String) = apply { this.path = path }
    fun setApiVersion(version: String) = apply { this.apiVersion = version }
    fun authType(type: APIAuthType) = apply { this.authType = type }
    fun setTimeout(timeout: Long) = apply { this.timeout = timeout }
    fun setParams(params: Map<String, Any>) = apply { this.params.putAll(params) }

    fun build(): IoTRequest = Request(
        UUID.randomUUID().toString(), scheme, host, path, Method.POST, null,
        mutableMapOf(), params.toMutableMap(), emptyMap(), timeout, authType, apiVersion,
        IoTCfgCenter.mobileUniqueId.ifEmpty { IDMakeUtils.getTid() }, null
    )

    private class Request(
        override val id: String,
        override val scheme: Scheme,
        override val host: String,
        override val path: String,
        override val method: Method,
        override var body: Any?,
        override val headers: MutableMap<String, String>,
        override val params: MutableMap<String, Any?>,
        override val files: Map<String, File>,
        override val timeout: Long?,
        override val apiAuthType: APIAuthType,
        override val apiVersion: String?,
        override val clientUniqueKey: String?,
        override val mockType: String?
    ) : IoTRequest
}
