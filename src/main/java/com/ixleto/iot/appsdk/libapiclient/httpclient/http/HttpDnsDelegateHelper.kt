/*
 * Reaches an optional HTTP DNS library only by reflection. init and getIpsByHostAsync each read
 * the static INSTANCE field of AliHttpDnsDelegate and skip their work with a warning when that
 * read fails. Otherwise they look up the delegate method by name and invoke it, catching and
 * logging any call failure. isSupportHttpDns separately checks whether the library's HttpDns class
 * can be loaded.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import android.content.Context
import android.text.TextUtils
import com.ixleto.iot.appsdk.libapiclient.httpclient.AliHttpDnsDelegate
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object HttpDnsDelegateHelper {
    private const val TAG = "HttpDnsDelegateHelper"

    private val initArgs = ArrayList<String>()

    fun init(appContext: Context) {
        var delegate: Any? = null
        try {
            // Throwable is caught because a missing class surfaces as NoClassDefFoundError, not an
            // Exception; delegate then stays null.
            val field = AliHttpDnsDelegate.javaClass.getDeclaredField("INSTANCE")
            field.isAccessible = true
            delegate = field.get(null)
        } catch (e: Throwable) {
            IoTLogger.w(TAG, "not found http dns jar")
        }

        if (delegate != null) {
            try {
                val accountId: String? = null
                val secretKey: String? = null
                if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(secretKey)) {
                    // The delegate needs an init taking exactly Context, String, String and
                    // ArrayList; otherwise the NoSuchMethodException is caught below.
                    val init = delegate.javaClass.getMethod(
                      "init",
                        Context::class.java,
                        String::class.java,
                        String::class.java,
                        ArrayList::class.java
                      )
                    init.isAccessible = true
                    init.invoke(delegate, appContext, accountId, secretKey, initArgs)
                } else {
                    IoTLogger.w(TAG, "ali http dns accountId or secretKey is null")
                }

            } catch (e: Exception) {
                IoTLogger.e(TAG, "ali http dns init failure")
            }
        }
    }

    /**
     * Returns the delegate's list, or null when the delegate is missing or the call throws,
     * including when the delegate returns null and the cast fails.
     */
    fun getIpsByHostAsync(hostname: String?): List<String>? {
        var delegate: Any? = null
        try {
            val field = AliHttpDnsDelegate.javaClass.getDeclaredField("INSTANCE")
            field.isAccessible = true
            delegate = field.get(null)
        } catch (e: Throwable) {
            IoTLogger.w(TAG, "not found http dns jar")
        }

        if (delegate != null) {
            try {
                val getIpsByHostAsync =
                    delegate.javaClass.getMethod("getIpsByHostAsync", String::class.java)
                getIpsByHostAsync.isAccessible = true
                return getIpsByHostAsync.invoke(delegate, hostname) as List<String>
            } catch (e: Exception) {
                IoTLogger.e(TAG, "ali http getIpsByHostAsync failure, hostname:$hostname", e)
            }
        }

        return null
    }

    fun isSupportHttpDns(): Boolean {
        try {
            // Class.forName also initializes the class; only the two not-found errors are caught
            // here.
            Class.forName("com.alibaba.sdk.android.httpdns.HttpDns")
            return true
        } catch (ignore: ClassNotFoundException) {
        } catch (ignore: NoClassDefFoundError) {
        }

        return false
    }
}
