/*
 * Adds a shared set of headers to outgoing requests: values from a cached header map, device model
 * and brand, platform and app identifiers, OS version, and the app's version code and name.
 * Requests whose host matches the object-storage patterns below are sent without any of these
 * headers. The method and body of each request are carried over unchanged.
 */
package app.network.interceptor

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.dratanex.common.utils.AppInfo
import com.dratanex.network.client.ApiClient
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 自定义请求头拦截器
 * 统一添加: 国际化配置、设备及应用信息
 */
class HeaderInterceptor(
    context: Context?,
    @Suppress("UNUSED_PARAMETER") callback: Callback?
) : Interceptor {

    interface Callback {
        fun onHeaderChanged()
    }

    /**
     * Holds the application context rather than the one passed in, so the interceptor does not
     * keep a shorter-lived context alive; null leaves the version headers at defaults.
     */
    val context: Context? = context?.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        val url = originalRequest.url
        val host = url.host.lowercase(Locale.ROOT)

        // 对 S3/阿里云等云存储请求不添加额外请求头
        val skipHeaders : Boolean = (host.contains("amazonaws.com") && (host.contains(".s3.") || host.startsWith("s3.")))
                || host.contains("aliyun") || host.contains("aliyuncs") || host.contains("oss-")

        if (!skipHeaders) {
            // 添加统一请求头（国际化配置）
            ApiClient.cacheMap?.let { headers ->
                for ((key, value) in headers) {
                    // The mapping applies to every value in the cached map, not only a language
                    // key: "zh" is sent as "zh-Hans", "in" as "id", anything else unchanged.
                    val headerValue = when (value) {
                        "zh" -> "zh-Hans"
                        "in" -> "id"
                        else -> value
                    }
                    // addHeader appends, so a header already present on the request gets a second
                    // value rather than being replaced.
                    requestBuilder.addHeader(key, headerValue)
                }
            }

            // 添加设备信息请求头
            requestBuilder.addHeader("x-dratanex-app-deviceType", Build.MODEL)
            requestBuilder.addHeader("x-dratanex-app-deviceBrand", Build.BRAND)
            requestBuilder.addHeader("x-dratanex-app-system", "android")
            requestBuilder.addHeader("x-dratanex-app-name", "Sample App")
            requestBuilder.addHeader("x-dratanex-app-serialNo", "com.example.sampleapp")
            
            // 使用 AppInfo 获取系统版本信息
            requestBuilder.addHeader("x-dratanex-app-systemVersion", AppInfo.systemVersion())
            
            // 使用 AppInfo 获取版本代码
            val versionCode = if (context != null) AppInfo.versionCode(context) else -1
            // Without a context the version code falls back to -1.
            requestBuilder.addHeader("x-dratanex-app-versionCode", versionCode.toString())

            // 添加版本号头: name(code)格式
            var version = ""
            if (context != null) {
                try {
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    val vName = pInfo.versionName
                    // For version name 2.3.1 and code 45 this gives "2.3.1(45)"; without a context
                    // the header stays an empty string.
                    version = vName + "(" + versionCode + ")"
                } catch (e: PackageManager.NameNotFoundException) {
                    version = "" + "(" + versionCode + ")"
                }
            }
            requestBuilder.addHeader("x-dratanex-app-version", version)
        }

        val request = requestBuilder.method(originalRequest.method, originalRequest.body).build()

        return chain.proceed(request)
    }
}
