/*
 * Provides the country list and switches the active country. getCountryList prefers a downloaded
 * list and otherwise reads a bundled JSON asset chosen by the app locale. setCountry fills in
 * missing data-center settings from the platform environment, answers at once from cached region
 * data when that data is complete, then resolves DNS for the country in the background. The chosen
 * country is stored in IoTCfgCenter only when that resolution succeeds.
 */
package com.ixleto.iot.appsdk.libsdkcfg.country

import android.content.Context
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTServiceHostMgr
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.model.Country
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libsdkcfg.PlatformEvnEnum
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.HttpAPIDNS
import com.ixleto.iot.appsdk.libsdkcfg.httpapi.model.DnsInfo
import com.ixleto.iot.appsdk.libsdkcfg.language.LanguageManager
import com.ixleto.iot.appsdk.libsdkcfg.utils.AssetFileReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

object CountryMgr {
    private val TAG: String = "CountryMgr"
    val COUNTRY_CHINA = Country(
        "86",
        "ZhongGuoDaLu",
        "CHN",
        "中国大陆",
        "CN"
    )

    /**
     * downloadCountryList uses a blocking OkHttp execute() without switching dispatcher, so the
     * network call runs on the caller's coroutine thread.
     */
    suspend fun  getCountryList(context: Context): List<Country>? {
        val url = getCountryDownloadUrl()
        val countryList = if (!TextUtils.isEmpty(url)) downloadCountryList(url!!) else null
        // A blank URL, a non-2xx response or an empty body all give null, and null falls through
        // to the bundled asset.
        return countryList ?: loadCountriesFromLocal(context)
    }

    fun setCountry(country: Country, listener: OnResultListener<Boolean>?) {
        // valueOf throws IllegalArgumentException if the stored environment string matches no enum
        // constant.
        val platformEnv = PlatformEvnEnum.valueOf(IoTCfgCenter.platformEnv)
        val isChinaOnly = IoTCfgCenter.IOT_REGION_TYPE == "REGION_CHINA_ONLY"
        // Defaults are written only when a value is empty, so a schema or domain configured
        // earlier is kept.
        if (IoTCfgCenter.dataCenterSchema.isEmpty()){
            IoTCfgCenter.dataCenterSchema = platformEnv.protocol
        }

        if (IoTCfgCenter.dataCenterDomain.isEmpty()){
            // For example, with IOT_REGION_TYPE "REGION_CHINA_ONLY" this picks domainChina; any
            // other value picks domainAbroad.
            IoTCfgCenter.dataCenterDomain = if (isChinaOnly)
                platformEnv.domainChina
            else platformEnv.domainAbroad
        }

        val dataCenterDomain = DnsInfo(
            "dataCenter", IoTCfgCenter.dataCenterDomain, IoTCfgCenter.dataCenterSchema
        )
        val regionId = IoTServiceHostMgr.REGION_ID
        IoTLogger.i(
            TAG, "setCountry country=" + country + " dataCenterDomain=" + dataCenterDomain
                    + " ,cache data: " + regionId + " " + IoTCfgCenter.IOT_COUNTRY + " " + IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN
        )

        var listener: OnResultListener<Boolean>? = listener
        // The cache counts only when a region id, a country and a non-empty gateway domain are all
        // present; a null gateway domain throws here because of the !! operator.
        if (regionId > -1
            && IoTCfgCenter.IOT_COUNTRY != null
            && IoTServiceHostMgr.SERVICE_GATEWAY_DOMAIN!!.length > 0
        ) {
            IoTLogger.i(TAG, "setCountry user cache first")
            listener?.onResult(true)
            // cached data already answered the caller, so the refresh below reports nothing
            listener = null
        }
        // The DNS refresh runs even after a cache answer, and any listener call is made on an IO
        // thread, not the caller's.
        GlobalScope.launch(Dispatchers.IO) {
            // The retry count of 5 is passed to getDNSRetry; only the error and response parts of
            // the result are used.
            val (_, error, response) =
                HttpAPIDNS.getDNSRetry(dataCenterDomain, country, 5)
            if (response != null) {
                // The country is saved only after a response arrives, so a failed refresh leaves
                // the earlier country in place.
                IoTCfgCenter.IOT_COUNTRY = country
                listener?.onResult(true)
                IoTLogger.i(TAG, "setCountry request success");
            } else {
                // When the request gives no error object, GET_DNS_FAILED is reported instead.
                listener?.onError(
                    error ?: IoTSDKError(
                        ErrorCode.GET_DNS_FAILED
                    )
                )
            }
        }
    }

    fun getCountry(): Country? {
        return IoTCfgCenter.IOT_COUNTRY
    }

    private fun loadCountriesFromLocal(context: Context): List<Country>? {

        val appLocal = LanguageManager.getAppLocale();
        val lang = appLocal.language.lowercase()
        val country = appLocal.country.lowercase()
        // For a locale of en_US this gives "rtcxsdk_countries/en-us.json"; lowercase() uses the
        // root locale, so the device locale does not change the casing.
        val filePath = "rtcxsdk_countries/" + lang + "-" + country + ".json";
        IoTLogger.d(TAG, "getCountryListFromLocal filePath=" + filePath);
        return JsonUtils.parseArray(
            AssetFileReader.readStringFromAssets(
                context,
                filePath
            ), Country::class.java
        )
    }

    private fun downloadCountryList(url: String): List<Country>? {
        // A new client is built on every call, so no connection pool is shared between downloads.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            IoTLogger.e(TAG, "Unexpected code " + response)
            return null
        }
        val responseBody = response.body
        // string() reads and consumes the whole body, so it can be read only once.
        val responseBodyStr = if (responseBody != null) responseBody.string() else null
        if (TextUtils.isEmpty(responseBodyStr)) {
            IoTLogger.e(TAG, "downloadCountryList Empty response body")
            return null
        }
        return JsonUtils.parseArray(responseBodyStr, Country::class.java)
    }

    private suspend fun  getCountryDownloadUrl(): String? {
        val path = ""
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val res = GatewayAPIUtil.noAuthRequest(path, null, null)
        val data = res.response?.data
        // Only a JSON object payload yields a URL, taken from its "url" key; any other payload
        // shape gives null.
        return if (data is JSONObject) data.getString("url") else null
    }
}
