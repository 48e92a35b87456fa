/*
 * Sends a single HTTP request on its own default OkHttpClient, without the API client's
 * interceptors, and hands the result to a callback. For POST and PUT, map parameters are converted
 * recursively into a JSON body; for GET and DELETE they become query parameters. Errors found
 * before enqueueing, such as a bad URL or method, reach the callback synchronously on the caller's
 * thread. Network results arrive later on OkHttp's callback thread.
 */
package com.dratanex.network.client

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

object PlainHttpClient {
    /**
     * Created on the first request and reused by every later call.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .build() }


    // 扩展函数：将Map递归转换为JSONObject
    private fun Map<*, *>.toJsonObject(): JSONObject {
        // Every key is cast to String, so a non-String key throws ClassCastException. In
        // sendRequest that exception makes the body fall back to "{}".
        val jsonObject = JSONObject()
        this.forEach { (key, value) ->
            jsonObject.put(key as String, value.toJsonValue())
        }
        return jsonObject
    }

    /**
     * Float becomes Double, and Byte and Short become Int. Other numbers, booleans and strings
     * pass through unchanged, lists and arrays become JSONArray, and any other object becomes its
     * toString(). For example, 1.5f becomes 1.5.
     */
    private fun Any?.toJsonValue(): Any {
        return when (this) {
            null -> JSONObject.NULL
            is Boolean, is Int, is Long, is Double, is String -> this
            is Float -> toDouble()
            is Map<*, *> -> toJsonObject()
            is List<*> -> JSONArray().apply {
                this@toJsonValue.forEach { put(it.toJsonValue()) }
            }
            is Array<*> -> JSONArray().apply {
                this@toJsonValue.forEach { put(it.toJsonValue()) }
            }
            is Number -> when (this) {
                is Byte -> toInt()
                is Short -> toInt()
                else -> this
            }
            else -> toString()
        }
    }

    interface ResultCallback {
        fun onSuccess(result: String)
        fun onError(error: String)
    }

    fun sendRequest(
        url: String,
        method: String,
        appParams: Map<*, *>?,
        headers: Map<*, *>?,
        callback: ResultCallback
    ) {
        try {
            val urlObj = url.toHttpUrlOrNull() ?: run {
                callback.onError("Invalid URL: $url")
                return
            }

            // 构建 Request Builder
            val requestBuilder = Request.Builder().url(urlObj).apply {
                // Keys and values are cast to String, so a non-String entry throws and is reported
                // through onError by the outer catch.
                headers?.forEach { (key, value) -> addHeader(key as String, value as String) }
            }

            // 根据是否支持 Body 的方法设置请求体
            val requestBody = if (method.uppercase() in listOf("POST", "PUT")) {
                // If the parameters cannot be converted, the error is logged and the body becomes
                // the empty object "{}"; null parameters also give "{}".
                val json = try { appParams?.toJsonObject()?.toString() ?: "{}" } catch (e: Exception) { Log.e("PlainHttpClient", "Failed to convert params to JSON: ${e.message}", e); "{}" }
                json.toRequestBody("application/json; charset=utf-8".toMediaType())
            } else null

            // 构建完整的 Request 对象
            if (method.uppercase() in listOf("GET", "DELETE") && appParams != null) {
                val urlBuilder = urlObj.newBuilder()
                // Null values are skipped and other values use toString(). For example,
                // mapOf("page" to 2, "q" to null) adds only ?page=2.
                appParams.forEach { (key, value) -> value?.let { urlBuilder.addQueryParameter(key as String, it.toString()) } }
                requestBuilder.url(urlBuilder.build())
            }

            // Method matching ignores case, so "post" works, but any other method such as PATCH
            // reports an error and sends nothing.
            val request = when (method.uppercase()) {
                "GET" -> requestBuilder.get().build()
                "POST" -> requestBuilder.post(requestBody ?: "".toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                "PUT" -> requestBuilder.put(requestBody ?: "".toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                "DELETE" -> requestBuilder.delete().build()
                else -> {
                    callback.onError("Unsupported HTTP method: $method")
                    return
                }
            }

            // 执行异步请求
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("PlainHttpClient", "Plain HTTP request failed: ${e.message}")
                    callback.onError(e.message ?: "HTTP request failed")
                }

                // onSuccess receives the body text for any HTTP status, including error codes; an
                // absent body becomes an empty string.
                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.body?.string() ?: ""
                        callback.onSuccess(body)
                    } catch (e: Exception) {
                        Log.e("PlainHttpClient", "Plain HTTP response error: ${e.message}")
                        callback.onError(e.message ?: "Failed to read response")
                    } finally {
                        // Closes the response on both the success and the read-error path, which
                        // releases its connection.
                        response.close()
                    }
                }
            })
        } catch (e: Exception) {
            Log.e("PlainHttpClient", "Plain HTTP request error: ${e.message}")
            callback.onError(e.message ?: "HTTP request failed")
        }
    }
}
