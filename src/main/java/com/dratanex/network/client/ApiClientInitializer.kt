/*
 * Builds the network stack and publishes it on ApiClient. configure stores the country code and
 * language, builds a header map, and creates one OkHttpClient with four interceptors and one
 * Retrofit instance. It then assigns every API service from that Retrofit instance. A null base
 * URL makes configure do nothing. tokenProvider is read once per call, so it must be set before
 * configure for the Authorization entry to carry a token. The apisCreated flag lets a later
 * failing reconfiguration keep the services already assigned.
 */
package com.dratanex.network.client

import android.app.Application
import app.auth.AuthManager
import com.dratanex.network.api.ChargerApi
import com.dratanex.network.api.CommonApi
import com.dratanex.network.api.DeviceApi
import com.dratanex.network.api.HelpApi
import com.dratanex.network.api.OtaApi
import com.dratanex.network.api.ProductApi
import com.dratanex.network.api.UserApi
import app.annotation.BaseResponseConverterFactory
import app.network.interceptor.EncryptionInterceptor
import app.network.interceptor.ErrorTrackInterceptor
import app.network.interceptor.HeaderInterceptor
import app.network.interceptor.TokenRefreshInterceptor
import java.util.concurrent.TimeUnit
import json.types.GsonProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 网络初始化
 *
 */
internal object ApiClientInitializer {
    /**
     * 当前国家码
     */
    var countryCode: String = ""
    var language: String = ""
    var application: Application? = null
    var tokenProvider: AuthManager? = null
    /**
     * Becomes true once a configure call has assigned all services, and no shown code sets it back
     * to false.
     */
    private var apisCreated = false

    internal fun configure(countryCode: String,language: String,baseUrl:String?) {
        baseUrl?.let { _baseUrl ->
            this.countryCode = countryCode
            this.language = language
            // The token is read only here, so a later token change does not reach the header map
            // until configure runs again. A missing provider or token yields an empty
            // Authorization value.
            val _tokenProvider = tokenProvider
            // linkedMapOf keeps insertion order: countryCode, then language, then Authorization.
            val headersMap = linkedMapOf<String, String>(
                "countryCode" to this.countryCode,
                "language" to this.language,
                "Authorization" to (_tokenProvider?.token ?: "")
            )
            ApiClient.baseUrl = _baseUrl
            ApiClient.cacheMap = headersMap
            // Only the write timeout is raised to 120 seconds; the connect and read timeouts keep
            // OkHttp's defaults.
            val clientBld = OkHttpClient.Builder().apply {
                writeTimeout(120, TimeUnit.SECONDS)
                run {
                    addInterceptor(
                        HeaderInterceptor(
                            application?.applicationContext,
                            object : HeaderInterceptor.Callback {
                                override fun onHeaderChanged() {
                                }
                            })
                    )

                    // OkHttp runs application interceptors in the order they are added. The header
                    // interceptor therefore sees each request before encryption does, and token
                    // refresh runs last, closest to the network.
                    addInterceptor(EncryptionInterceptor(GsonProvider.gson))
                    addInterceptor(ErrorTrackInterceptor())
                    addInterceptor(
                        TokenRefreshInterceptor(
                            tokenListener = {

                            },
                            refreshAction = ApiClient.tokenCallback,
                            tokenProvider = ApiClient.launcherProvider
                        )
                    )
                }
            }
            val apiClient = clientBld.build() // 共享的 OkHttpClient
            // If building fails, for example on a malformed base URL, the API instances set
            // earlier stay in place. If none were set yet, the error is rethrown.
            try {
                Retrofit.Builder().apply {
                    baseUrl(_baseUrl)
                    client(apiClient)
                    addCallAdapterFactory(ResultCallAdapterFactory())
                    addConverterFactory(BaseResponseConverterFactory(GsonProvider.gson))
                }.build().let { _retrofit ->
                    ApiClient.userApi = _retrofit.createWithResults(UserApi::class.java)
                    ApiClient.deviceApi = _retrofit.createWithResults(DeviceApi::class.java)
                    ApiClient.productApi = _retrofit.createWithResults(ProductApi::class.java)
                    ApiClient.chargerApi = _retrofit.createWithResults(ChargerApi::class.java)
                    ApiClient.helpApi = _retrofit.createWithResults(HelpApi::class.java)
                    ApiClient.otaApi = _retrofit.createWithResults(OtaApi::class.java)
                    ApiClient.commonApi = _retrofit.createWithResults(CommonApi::class.java)
                    // Reached only after all seven service assignments succeed.
                    apisCreated = true
                }
            } catch (e: Exception) {
                if (!apisCreated) throw e
            }
        }

    }
}
