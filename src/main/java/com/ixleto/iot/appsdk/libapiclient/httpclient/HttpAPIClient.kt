/*
 * Sends IRequest objects through OkHttp asynchronously and reports each outcome to an ICallback.
 * sendAsync converts the request with toOkRequest, takes the one lazily built OkHttpClient shared
 * by all calls on this instance, applies any per-call timeout and enqueues the call. Results then
 * arrive on OkHttp's background threads. The companion builds either a certificate-pinning client
 * or a plain one. Both have a 20-connection pool, fixed timeouts and a DnsSelector, and below API
 * 29 both get a Conscrypt-backed socket factory. Loading the companion installs Conscrypt as the
 * first security provider for the whole process.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient

import android.os.Build
import android.text.TextUtils

import com.ixleto.iot.appsdk.libapiclient.callback.ICallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponseImpl
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.DnsSelector
import com.ixleto.iot.appsdk.libapiclient.httpclient.http.Tls13SocketFactory
import com.ixleto.iot.appsdk.libapiclient.request.IRequest
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequestPayload
import com.ixleto.iot.appsdk.libapiclient.utils.MessageDigestUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.conscrypt.Conscrypt

/**
 * http api client
 */
class HttpAPIClient(private val domains: List<String>?,
                    private val useSecureClient: Boolean,
                    private val dnsSelectorMode: DnsSelector.Mode,
                    private val httpProtocol: Protocol) {

    /**
     * The client is built on first use, so the constructor values are read at that point.
     * buildClient returns null when construction fails, and the lazy caches that null. Every later
     * sendAsync then reaches client!! with a null value.
     */
    private val okHttpClientLazy = lazy { buildClient(this) }

    /**
     * 异步发送请求
     * @param request 请求
     * @param callback 请求的回调
     * @return 返回 Call 对象，请求转换失败时返回 null
     */
    fun sendAsync(request: IRequest, callback: ICallback?): Call? {
        // A null timeout is logged as 30000, while zero or a negative value is logged as given. In
        // those cases only the client's connect, read and write timeouts apply.
        val timeOut = request.timeout
        var okRequest: Request? = null
        // Only a RuntimeException is caught here. It falls through to the null check, so the
        // callback gets REQUEST_PARAM_ERROR and the caller gets null.
        try {
            okRequest = toOkRequest(request)
        } catch (e: RuntimeException) {
            e.toString()
            IoTLogger.e(
                "HttpAPIClient", "send async, convert to request error =" + e.message
                    + ", request path = " + request.path
            )
        }
        if (okRequest == null) {
            throwRequestError(callback, IoTSDKError(ErrorCode.REQUEST_PARAM_ERROR, null))
            IoTLogger.e("HttpAPIClient", "send async, okRequest is null")
            return null
        }
        val client = okHttpClientLazy.value
        val call = client!!.newCall(okRequest)
        // For example, a timeout of 5000 limits the whole call, including DNS, connect, write and
        // read, to 5 seconds. A null or non-positive timeout sets no call-wide limit.
        if (timeOut != null && timeOut > 0) {
            call.timeout().timeout(timeOut, TimeUnit.MILLISECONDS)
        }
        val startTime = System.currentTimeMillis()
        // Only an IoTRequestPayload body adds to the logs, and it adds only its parameter keys,
        // never the values.
        var requestPayload: IoTRequestPayload? = null
        request.body?.let {
            if (it is IoTRequestPayload) {
                requestPayload = it
            }
        }
        IoTLogger.d("HttpAPIClient", String.format(
            "api request start,url=%s\n" +
                    "header=%s\n" +
                    "requestId=%s\n" +
                    "params=%s\n" +
                    "timeout=" +
                    (timeOut ?: 30000L), request.url, call.request().headers, request.id,
            requestPayload?.params?.keys
        ))
        // OkHttp runs these callbacks on its dispatcher threads, not on the caller's thread.
        // ICallback implementations must handle their own threading.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // After a timeout or an unresolved host, the pool's idle connections are dropped.
                // The next request then opens a new connection with a new DNS lookup.
                if (e is SocketTimeoutException || e is UnknownHostException) {
                    val client = okHttpClientLazy.value
                    client!!.connectionPool.evictAll()
                }
                // errorResp is used only in the log. The callback receives the IOException wrapped
                // as NETWORK_REQUEST_ERROR.
                val errorResp = JsonUtils.toJsonString(IoTResponseImpl(
                    request.id, -1, e.message
                ))
                val costTime = System.currentTimeMillis() - startTime
                IoTLogger.e("HttpAPIClient", String.format(
                    "send async error: " + " time=%sms" +
                            " url=%s" +
                            " requestId:%s" +
                            " params:%s" +
                            " resp:%s,",
                    costTime, request.url,
                    request.id, requestPayload?.params?.keys, errorResp
                ), e)
                throwRequestError(callback, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR, e))
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                val message = response.message
                val body = response.body
                // The body is read once. If reading fails, NETWORK_REQUEST_ERROR is reported and
                // the method returns before the status check, so this path reaches the callback
                // only once.
                val bodyString: String? = try {
                    if (body == null) null else body.string()
                } catch (e: IOException) {
                    IoTLogger.e("HttpAPIClient", "read response body error, url=" + request.url, e)
                    throwRequestError(callback, IoTSDKError(ErrorCode.NETWORK_REQUEST_ERROR, e))
                    return
                }
                // Only status 200 with a readable body counts as success. A 201 with JSON or a 204
                // goes to the error branch, which passes the HTTP code and reason phrase as the
                // IoTSDKError.
                if (code == 200 && bodyString != null) {
                    val costTime = System.currentTimeMillis() - startTime
                    IoTLogger.i("HttpAPIClient", String.format(
                        "api response ,time=%sms" +
                                " url=%s" +
                                " requestId=%s" +
                                " params=%s" +
                                " response=%s",
                        costTime, request.url, request.id, requestPayload?.params?.keys, bodyString
                    ))
                    // The raw body string is passed on unparsed, and decoding is left to the
                    // callback.
                    callback?.onResponse(request, bodyString)
                } else {
                    val costTime = System.currentTimeMillis() - startTime
                    IoTLogger.e("HttpAPIClient", String.format(
                        "send async,time=%sms" +
                                " url=%s" +
                                " header=%s" +
                                " requestId=%s" +
                                " params=%s" +
                                " response=%s",
                        costTime, request.url, call.request().headers,
                        request.id, requestPayload?.params?.keys, bodyString
                    ))
                    throwRequestError(callback, IoTSDKError(code, message))
                }
            }
        })
        return call
    }

    /**
     * Every error reaches onFailure with a null request, so that argument cannot identify which
     * request failed.
     */
    private fun throwRequestError(callback: ICallback?, e: IoTSDKError) {
        callback?.onFailure(null, e)
    }

    companion object {

        /**
         * http Log
         */
        private val eventListener = HttpsEventListener()

        private val conscryptProvider: Provider = Conscrypt.newProvider()

        /**
         * Inserting at position 1 makes Conscrypt the preferred provider for every algorithm it
         * supplies, across the whole process and not only for this client. This runs once, when
         * the companion is first loaded.
         */
        init {
            Security.insertProviderAt(conscryptProvider, 1)
        }

        /**
         * 根据 client 的配置创建 OkHttpClient
         */
        private fun buildClient(client: HttpAPIClient): OkHttpClient? {
            var httpClient: OkHttpClient? = null
            try {
                httpClient = if (client.useSecureClient) {          // https
                    buildSecureClient(
                        client.domains, client.dnsSelectorMode, client.httpProtocol
                    )
                } else {                        //http
                    buildPlainClient(client.dnsSelectorMode)
                }
                // The limits are set on the built client's dispatcher: at most 100 concurrent
                // calls, and at most 20 per host. Calls beyond those limits wait in the queue.
                httpClient.dispatcher.maxRequests = 100
                httpClient.dispatcher.maxRequestsPerHost = 20
            } catch (e: Exception) {
                IoTLogger.e("HttpAPIClient", "create HttpClient error ${e.message}")
            }
            return httpClient
        }

        private fun buildPlainClient(mode: DnsSelector.Mode): OkHttpClient {
            // The plain client allows modern TLS as well as cleartext, so it accepts both http and
            // https URLs. It adds no certificate pinner, event listener or protocol limit, and it
            // keeps OkHttp's default of retrying on connection failure.
            val spec1 = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()
            val unchangedIfNotSupportTls13 = arrayOf(spec1, ConnectionSpec.CLEARTEXT)
            // 使用连接池
            val pool = ConnectionPool(20, 5 * 60 * 1000.toLong(), TimeUnit.MILLISECONDS)
            // 清空连接池中的空闲连接
            pool.evictAll()
            return enableTls13Compat(
                OkHttpClient.Builder()
                    .connectTimeout(10 * 1000.toLong(), TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000.toLong(), TimeUnit.MILLISECONDS)
                    .writeTimeout(20 * 1000.toLong(), TimeUnit.MILLISECONDS)
                    .connectionPool(pool)
                    .connectionSpecs(listOf(*unchangedIfNotSupportTls13))
                    .dns(DnsSelector(mode))
            ).build()
        }

        /**
         * IRequest 转 okhttp 请求
         *
         * @param request
         *
         * @return
         */
        private fun toOkRequest(request: IRequest): Request {
            // Every request is sent as a POST. A non-null body becomes JSON, and params and files
            // are then ignored. Otherwise any files produce a multipart form that also carries
            // params. Otherwise params become a URL-encoded form, which is empty when there are
            // none. For example, files {avatar: file} with params {id: 7} gives two parts: avatar,
            // with the file's name and the octet-stream type, and id, with the text 7.
            val builder = Request.Builder()
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
            val paramsBuilder = FormBody.Builder()
            builder.url(request.url)        //construct body
            val body = if (request.body != null) {
                JsonUtils.toJsonString(request.body)
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            } else if (request.files.isNotEmpty()) {
                for ((key, value) in request.files) {
                    multipartBuilder.addFormDataPart(
                        key, value.name,
                        value.asRequestBody("application/octet-stream; charset=utf-8".toMediaTypeOrNull())
                    )
                }
                if (request.params.isNotEmpty()) {
                    for ((key, value) in request.params) {
                        multipartBuilder.addFormDataPart(key, value.toString())
                    }
                }
                multipartBuilder.build()
            } else {
                if (request.params.isNotEmpty()) {
                    for ((key, value) in request.params) {
                        paramsBuilder.add(key, value.toString())
                    }
                }
                paramsBuilder.build()
            }

            builder.post(body)
            // An empty value and a null conversion result both become an empty header value.
            // addHeader keeps duplicate names instead of replacing them. OkHttp throws
            // IllegalArgumentException for illegal header characters, and sendAsync catches that
            // as a conversion error.
            for ((key, value) in request.headers.entries) {
                val value: String = if (TextUtils.isEmpty(value)) {
                    ""
                } else {
                    MessageDigestUtil.utf8ToIso88591(value) ?: ""
                }
                builder.addHeader(key, value)
            }
            return builder.build()
        }

        /**
         * 创建带证书固定的 OkHttpClient
         *
         * domains
         * dnsMode
         * protocol http
         *
         * @return
         */
        private fun buildSecureClient(
            domains: List<String>?,
            dnsMode: DnsSelector.Mode, protocol: Protocol?
        ): OkHttpClient {
            IoTLogger.d(
                "HttpAPIClient", "create secure client with domain size:" + (domains?.size ?: -1)
            )
            val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()
            // Entries that contain '/' or ',' are skipped. An exception on one domain is logged,
            // and the remaining domains are still processed. For example, a.example.com is passed
            // to add, while a.example.com/api is not.
            val certificatePinnerBuilder = CertificatePinner.Builder()      //证书固定
            if (domains != null) {
                for (domain in domains) {
                    try {
                        if (!domain.contains("/") && !domain.contains(",")) {
                            certificatePinnerBuilder.add(domain)
                        }
                    } catch (e: Exception) {
                        IoTLogger.d("HttpAPIClient", "check certificate pin error : $domain")
                    }
                }
            }

            // 使用连接池
            val pool: ConnectionPool = ConnectionPool(20, 5 * 60 * 1000.toLong(), TimeUnit.MILLISECONDS)
            // 清空连接池中的空闲连接
            pool.evictAll()

            // MODERN_TLS：现代服务器使用的最严格连接配置。
            // CLEARTEXT：没有加密的连接配置。
            val connectionSpecs = arrayOf(spec, ConnectionSpec.CLEARTEXT)

            //主要的网络请求属性定义处
            var builder = OkHttpClient.Builder()
                // ---连接失败是否重试---
                .retryOnConnectionFailure(false)
                // ---连接超时---
                .connectTimeout(10 * 1000.toLong(), TimeUnit.MILLISECONDS)
                // ---读取超时---
                .readTimeout(20 * 1000.toLong(), TimeUnit.MILLISECONDS)
                // ---写超时---
                .writeTimeout(20 * 1000.toLong(), TimeUnit.MILLISECONDS)
                // ---连接池---
                .connectionPool(pool)
                // ---多种传输类型---
                .connectionSpecs(listOf(*connectionSpecs))
                // ---DNS---
                .dns(DnsSelector(dnsMode))
                // ---证书固定---
                .certificatePinner(certificatePinnerBuilder.build())
                // ---OKHTTP流程监听---
                .eventListener(eventListener)
            // ---指定 HTTP_1_1 时只使用 HTTP/1.1---
            if (Protocol.HTTP_1_1 == protocol) {
                // When HTTP_1_1 is requested, the client is limited to HTTP/1.1 only.
                val protocols = listOf(Protocol.HTTP_1_1)
                val unmodifiableList = Collections.unmodifiableList<Protocol>(protocols)
                // This runs only when HTTP_1_1 is passed. Any other value, including null, keeps
                // OkHttp's default protocol list of HTTP/2 with HTTP/1.1 fallback.
                builder.protocols(unmodifiableList)
            }
            // Both builders pass through enableTls13Compat last, so the Conscrypt socket factory
            // replaces the default one.
            return enableTls13Compat(builder).build()
        }

        private fun enableTls13Compat(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            val tmpBuilder = builder
            // Android enables TLS 1.3 by default only from API 29. Below that level, a Conscrypt
            // TLS context with Conscrypt's default trust manager is wrapped in Tls13SocketFactory.
            // At 29 and above, the platform default is left unchanged.
            if (Build.VERSION.SDK_INT < 29) {
                try {
                    val sslContext = SSLContext.getInstance("TLS", conscryptProvider)
                    val newDefaultX509TrustManager = Conscrypt.getDefaultX509TrustManager()
                    sslContext.init(null, arrayOf<TrustManager>(newDefaultX509TrustManager), SecureRandom())
                    val socketFactory: SSLSocketFactory = sslContext.socketFactory
                    tmpBuilder.sslSocketFactory(Tls13SocketFactory(socketFactory), newDefaultX509TrustManager)
                } catch (e: Exception) {
                    IoTLogger.e("OkHttpTLSCompat", "Error while setting TLS 1.3: $e")
                }
            }
            // The same builder passed in is changed and returned.
            return tmpBuilder
        }
    }
}
