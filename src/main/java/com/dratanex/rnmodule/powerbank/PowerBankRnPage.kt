package com.dratanex.rnmodule.powerbank

import android.os.Bundle
import app.auth.AuthManager
import com.dratanex.core.RnPageRequest
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import java.util.Locale

/**
 * The power bank's RN page (AppRnPageLauncher.openPowerBank). Written from that caller: the
 * initial props follow the shape openSmartCharger sends (`deviceInfo`, `userInfo`), for a power
 * bank reached by its device id and product code.
 */
object PowerBankRnPage {
    fun createRequest(moduleId: String, deviceId: String?, productInternalCode: String?): RnPageRequest {
        val koin = GlobalContext.get()
        val auth = koin.get<AuthManager>()
        val deviceInfo = Bundle().apply {
            putString("sn", deviceId)
            putString("deviceUniqueCode", deviceId ?: "")
            putString("productSerialNo", productInternalCode)
            putString("deviceType", "power_bank")
        }
        val userInfo = Bundle().apply {
            putBoolean("debug", false)
            putBoolean("isGuest", auth.isTouristLogin)
            putString("userId", auth.userId)
            putString("language", koin.get<AppSettings>().getCurrentLanguageOrDefault(Locale.getDefault().language))
        }
        return RnPageRequest(moduleId, Bundle().apply {
            putBundle("deviceInfo", deviceInfo)
            putBundle("userInfo", userInfo)
        })
    }
}
