/*
 * Reads the current Wi-Fi SSID and checks a Wi-Fi password's length, both as stateless static
 * helpers.
 */
package app.wifi

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import com.dratanex.care.repo.LocaleManager
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.util.ValidationResult

object WifiHelper {

    /**
     * 当前 Wi-Fi SSID。
     *
     * API 29 及以上先走 [ConnectivityManager.getNetworkCapabilities] 的 transportInfo 读取；
     * 取不到时退回 `WifiManager.getConnectionInfo()`。系统返回 `<unknown ssid>` 时视为无 SSID。
     */
    @JvmStatic
    fun getCurrentSsid(application: Application): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = cm?.activeNetwork
            val caps = network?.let { cm?.getNetworkCapabilities(it) }
            // Only taken when the active network is Wi-Fi; otherwise even API 29 and above falls
            // through to WifiManager.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                val info = caps.transportInfo as? WifiInfo
                // removeSurrounding strips quotes only when both ends have one, so a quoted Home
                // becomes Home; the unknown marker is compared after stripping.
                val ssid = info?.ssid?.let { it.removeSurrounding("\"") }
                if (ssid != null && ssid != "<unknown ssid>") return ssid
            }
        }
        // The fallback also serves devices below API 29 and yields null when there is no
        // connection info or SSID.
        val wm = application.applicationContext.getSystemService(Context.WIFI_SERVICE)
            as? WifiManager
        return wm?.connectionInfo?.ssid
            ?.let { it.removeSurrounding("\"") }
            ?.takeIf { it != "<unknown ssid>" }
    }

    /**
     * 密码校验，仅校验长度。
     *
     * @return [ValidationResult.isValid] = 可提交；false 时 [ValidationResult.error] 为本地化错误文案。
     *   空密码合法，返回 isValid=true/error=null；长度不足 8 或达到 64 及以上时不合法。
     */
    @JvmStatic
    fun validatePassword(password: String): ValidationResult {
        if (password.isEmpty()) return ValidationResult(true)
        // Length counts UTF-16 chars, so an 8-char password passes this check and one of 64 chars
        // fails the next.
        if (password.length < 8) {
            return ValidationResult(false, LocaleManager.app.getString(R.string.str100000000000308))
        }
        if (password.length >= 64) {
            return ValidationResult(false, LocaleManager.app.getString(R.string.str100000000000307))
        }
        return ValidationResult(true)
    }
}
