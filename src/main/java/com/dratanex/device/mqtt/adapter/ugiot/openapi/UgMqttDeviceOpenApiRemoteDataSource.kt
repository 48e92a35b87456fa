/*
 * Calls three POST endpoints of a device open API and turns their JSON replies into thing-model,
 * device-status and device-property types. Each public method builds a JSON body, wraps it in a
 * request with the shared headers, and passes it to requestAiotData. That method goes through
 * requestJson, which applies a timeout, checks the HTTP status and parses the body.
 * requestAiotData then checks the body's own "code" field and returns its "data" member. The
 * caller checks the shape of that data and maps it with the private extension functions. Failures
 * are returned as Result values instead of being thrown, and the class holds no state beyond the
 * executor.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttApiException
import com.dratanex.device.mqtt.adapter.ugiot.config.toSdkUrl
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpExecutor
import com.dratanex.device.mqtt.adapter.ugiot.http.UgMqttHttpRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

internal class UgMqttDeviceOpenApiRemoteDataSource(
    private val httpExecutor: UgMqttHttpExecutor,
) {
    suspend fun getThingModel(
        iotApiBaseUrl: String,
        accessToken: String,
        productKey: String,
        typeList: List<Int>?,
    ): Result<UgAiotThingModel> {
        val body = JSONObject().apply {
            put("productKey", productKey)
            // A null typeList leaves the key out of the body, while an empty list is still sent as
            // an empty array.
            typeList?.let {
                put("typeList", it.toJsonArray())
            }
        }
        val request = UgMqttHttpRequest(
            url = iotApiBaseUrl.toSdkUrl(THING_MODEL_PATH),
            method = "POST",
            headers = defaultHeaders(accessToken),
            body = body.toJSONString(),
        )
        // The non-local return passes the upstream failure through unchanged, so callers see the
        // original exception.
        val data = requestAiotData(request).getOrElse { return Result.failure(it) }
        // A successful reply whose data is an array or a scalar becomes a failure here rather than
        // a partly built model.
        val obj = data as? JSONObject ?: return Result.failure(Exception("Response data is not object"))
        return Result.success(obj.toThingModel())
    }

    suspend fun queryDeviceStatus(
        iotApiBaseUrl: String,
        accessToken: String,
        devices: List<UgAiotDeviceStatusTarget>,
    ): Result<List<UgAiotDeviceStatusSnapshot>> {
        val body = JSONObject().apply {
            // An empty devices list is still sent, as "devices": [].
            put("devices", devices.map { device -> device.toJsonObject() }.toJsonArray())
        }
        val request = UgMqttHttpRequest(
            url = iotApiBaseUrl.toSdkUrl(DEVICE_STATUS_PATH),
            method = "POST",
            headers = defaultHeaders(accessToken),
            body = body.toJSONString(),
        )
        val data = requestAiotData(request).getOrElse { return Result.failure(it) }
        val array = data as? JSONArray ?: return Result.failure(Exception("Response data is not array"))
        return Result.success(array.toStatusSnapshots())
    }

    suspend fun getDeviceProperties(
        iotApiBaseUrl: String,
        accessToken: String,
        deviceNames: List<String>,
        identifierList: List<String>?,
    ): Result<Map<String, List<UgAiotDevicePropertySnapshot>>> {
        val body = JSONObject().apply {
            put("deviceNames", deviceNames.toJsonArray())
            identifierList?.let {
                put("identifierList", it.toJsonArray())
            }
        }
        val request = UgMqttHttpRequest(
            url = iotApiBaseUrl.toSdkUrl(DEVICE_PROPERTIES_PATH),
            method = "POST",
            headers = defaultHeaders(accessToken),
            body = body.toJSONString(),
        )
        val data = requestAiotData(request).getOrElse { return Result.failure(it) }
        val obj = data as? JSONObject ?: return Result.failure(Exception("Response data is not object"))
        return Result.success(obj.toDevicePropertySnapshotMap())
    }

    /**
     * The Authorization value is always given a Bearer prefix; the two skip headers are only flags
     * whose handling lies with the executor.
     */
    private fun defaultHeaders(accessToken: String): Map<String, String> {
        return mapOf(
            HEADER_CONTENT_TYPE to CONTENT_TYPE_JSON,
            HEADER_AUTHORIZATION to accessToken.toBearerAuthorization(),
            HEADER_SKIP_BASE_URL_REPLACE to "true",
            HEADER_SKIP_GLOBAL_HEADER to "true",
        )
    }

    private suspend fun requestAiotData(request: UgMqttHttpRequest): Result<Any> {
        val json = requestJson(request).getOrElse { return Result.failure(it) }
        // fastjson's getIntValue yields 0 for a missing code, so a body without "code" fails as
        // code 0.
        val code = json.getIntValue("code")
        if (code != AIOT_SUCCESS_CODE) {
            // For example, message "token expired" with requestId "r1" gives "token expired
            // requestId=r1"; a missing message leaves only " requestId=r1".
            val message = buildString {
                append(json.getString("message").orEmpty())
                json.getString("requestId")
                    ?.takeIf { it.isNotBlank() }
                    ?.let { append(" requestId=").append(it) }
            }
            return Result.failure(UgMqttApiException(code, message))
        }
        // A JSON null or absent data member fails even when the code is a success.
        val data = json["data"] ?: return Result.failure(Exception("Response data is null"))
        return Result.success(data)
    }

    private suspend fun requestJson(request: UgMqttHttpRequest): Result<JSONObject> {
        // A null result from withTimeoutOrNull means the request timed out.
        val responseResult = withTimeoutOrNull(15000.milliseconds) {
            httpExecutor.execute(request, false)
        } ?: return Result.failure(Exception("Mqtt Open Api requestJson Time Out"))
        val response = responseResult.getOrElse { return Result.failure(it) }
        // Only 2xx passes; the message carries the URL so a failure can be traced to its endpoint.
        if (response.code !in HTTP_SUCCESS_RANGE) {
            return Result.failure(Exception("HTTP ${response.code}: ${response.message.orEmpty()} url=${request.url}"))
        }
        // A 2xx reply with an empty or blank body, such as a 204, still fails here.
        val body = response.body?.takeIf { it.isNotBlank() }
            ?: return Result.failure(Exception("Response body is null"))
        // Parse errors are caught by runCatching and returned as failures instead of propagating.
        return runCatching { JSON.parseObject(body) }
    }

    private fun UgAiotDeviceStatusTarget.toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("productKey", productKey)
            put("deviceName", deviceName)
        }
    }

    /**
     * Elements that are not objects are dropped silently; missing fields come through as null.
     */
    private fun JSONArray.toStatusSnapshots(): List<UgAiotDeviceStatusSnapshot> {
        return mapNotNull { element ->
            val obj = element as? JSONObject ?: return@mapNotNull null
            UgAiotDeviceStatusSnapshot(
                productKey = obj.getString("productKey"),
                deviceName = obj.getString("deviceName"),
                status = obj.getString("status"),
                time = obj.getLong("time"),
                lastOnlineTime = obj.getLong("lastOnlineTime"),
            )
        }
    }

    /**
     * A missing section becomes null rather than an empty list, so callers can tell "absent" from
     * "empty".
     */
    private fun JSONObject.toThingModel(): UgAiotThingModel {
        return UgAiotThingModel(
            schema = getString("schema"),
            profile = getJSONObject("profile")?.let { profile ->
                UgAiotThingModelProfile(
                    productKey = profile.getString("productKey"),
                    version = profile.getString("version"),
                )
            },
            properties = getJSONArray("properties")?.toThingModelItems(),
            services = getJSONArray("services")?.toThingModelItems(),
            events = getJSONArray("events")?.toThingModelItems(),
        )
    }

    /**
     * The dataType, inputData and outputData members are kept as raw JSON text instead of being
     * mapped to types.
     */
    private fun JSONArray.toThingModelItems(): List<UgAiotThingModelItem> {
        return mapNotNull { element ->
            val obj = element as? JSONObject ?: return@mapNotNull null
            UgAiotThingModelItem(
                identifier = obj.getString("identifier"),
                name = obj.getString("name"),
                desc = obj.getString("desc"),
                required = obj.getBoolean("required"),
                dataTypeJson = obj["dataType"]?.toRawJsonString(),
                inputDataJson = obj["inputData"]?.toRawJsonString(),
                outputDataJson = obj["outputData"]?.toRawJsonString(),
                method = obj.getString("method"),
            )
        }
    }

    /**
     * Each key of the data object is a device name; a value that is not an array still keeps the
     * device, with an empty list.
     */
    private fun JSONObject.toDevicePropertySnapshotMap(): Map<String, List<UgAiotDevicePropertySnapshot>> {
        return entries.associate { (deviceName, propertiesValue) ->
            val propertyArray = propertiesValue as? JSONArray
            deviceName to (propertyArray?.toPropertySnapshots() ?: emptyList())
        }
    }

    private fun JSONArray.toPropertySnapshots(): List<UgAiotDevicePropertySnapshot> {
        return mapNotNull { element ->
            val obj = element as? JSONObject ?: return@mapNotNull null
            // The same raw value feeds both fields: value gets plain Kotlin collections, and
            // valueJson gets JSON text only for structured values.
            val rawValue = obj["value"]
            UgAiotDevicePropertySnapshot(
                identifier = obj.getString("identifier"),
                value = rawValue.toKotlinValue(),
                valueJson = rawValue.toStructuredJsonString(),
                time = obj.getLong("time"),
            )
        }
    }

    /**
     * A scalar is serialized too, so a string such as int becomes the quoted JSON text "int".
     */
    private fun Any.toRawJsonString(): String {
        return when (this) {
            is JSONObject -> toJSONString()
            is JSONArray -> toJSONString()
            else -> JSON.toJSONString(this)
        }
    }

    /**
     * Scalars and null give null, so valueJson is set only when the value is an object or an
     * array.
     */
    private fun Any?.toStructuredJsonString(): String? {
        return when (this) {
            is JSONObject -> toJSONString()
            is JSONArray -> toJSONString()
            else -> null
        }
    }

    /**
     * Converts recursively, for example {"a":[1,{"b":2}]} becomes mapOf("a" to listOf(1, mapOf("b"
     * to 2))), and scalars are returned as they are.
     */
    private fun Any?.toKotlinValue(): Any? {
        return when (this) {
            null -> null
            is JSONObject -> entries.associate { (key, value) -> key to value.toKotlinValue() }
            is JSONArray -> map { value -> value.toKotlinValue() }
            else -> this
        }
    }

    /**
     * Takes Iterable<Any> so that both List<Int> and List<String> can be passed, through
     * covariance.
     */
    private fun Iterable<Any>.toJsonArray(): JSONArray {
        return JSONArray().apply {
            this@toJsonArray.forEach(::add)
        }
    }

    private fun String.toBearerAuthorization(): String {
        // The check ignores case, so "bearer abc" is kept as it is, while "abc" becomes "Bearer
        // abc".
        return if (startsWith("Bearer ", ignoreCase = true)) this else "Bearer $this"
    }
    companion object {
        const val THING_MODEL_PATH = "/metadata/app/v1/thing-model/detail"
        const val DEVICE_STATUS_PATH = "/runtime/app/v1/device/status/query"
        const val DEVICE_PROPERTIES_PATH = "/runtime/app/v1/device/data/properties/query"
        private const val CONTENT_TYPE_JSON = "application/json"
        const val HEADER_CONTENT_TYPE = "Content-Type"
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_SKIP_BASE_URL_REPLACE = "Skip-BaseUrl-Replace"
        const val HEADER_SKIP_GLOBAL_HEADER = "Skip-Global-Header"
        /**
         * Compared with the body's "code" field, which is separate from the HTTP status checked
         * against HTTP_SUCCESS_RANGE.
         */
        private const val AIOT_SUCCESS_CODE = 200
        private val HTTP_SUCCESS_RANGE = 200..299
    }
}
