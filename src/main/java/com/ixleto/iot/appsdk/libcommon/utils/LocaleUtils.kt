/*
 * Maps the device's default locale onto one entry of a fixed list of supported locale codes, or
 * onto a QR-code variant whose prefix depends on the isDomestic flag. The three arrays are read by
 * the same index, so they must keep the same order and length.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.Locale

object LocaleUtils {

    var isDomestic = true

    fun getLocale(): String {
        return getLocale(false)
    }

    fun getLocale(isQRcode: Boolean): String {
        try {
            val currentCountry =
                Locale.getDefault().country.lowercase(Locale.getDefault())
            val language = Locale.getDefault().language.lowercase(Locale.getDefault())
            // The first match in array order wins, and the test is a substring check on the whole
            // entry. A Chinese language also needs the country: zh with country tw returns zh_TW,
            // while zh with an unlisted country falls through to index 0.
            for (i in locales.indices) {
                if (locales[i].lowercase(Locale.getDefault()).contains(language)) {
                    if (!locales[i].lowercase(Locale.getDefault()).contains("zh")
                        || locales[i].lowercase(Locale.getDefault()).contains(currentCountry)
                    ) {
                        // Example: a German device gives de_DE, or 0de_DE when isDomestic is true
                        // and 1de_DE when it is false.
                        return if (isQRcode) if (isDomestic) domesticQrLocales[i] else overseasQrLocales[i] else locales[i]
                    }
                    continue
                }
            }
        } catch (e: Exception) {
            IoTLogger.i("LocaleUtils", "LocaleUtils getLocale", e)
        }
        // Reached when nothing matches or an exception was logged; falls back to the en_US entry.
        return if (isQRcode) if (isDomestic) domesticQrLocales[0] else overseasQrLocales[0] else locales[0]
    }

    private val locales = arrayOf(
        "en_US",
        "zh_CN",
        "zh_TW",
        "de_DE",
        "it_IT",
        "ja_JP",
        "fr_FR",
        "es_ES",
        "tr_TR",
        "ko_KR",
        "zh_HK",
        "iw_IL",
        "pt_PT",
        "ru_RU",
        "vi_VN",
        "he_IL",
        "th_TH",
        "cs_CZ",
        "sk_SK"
    )
    private val domesticQrLocales = arrayOf(
        "0en_US",
        "0zh_CN",
        "0zh_TW",
        "0de_DE",
        "0it_IT",
        "0ja_JP",
        "0fr_FR",
        "0es_ES",
        "0tr_TR",
        "0ko_KR",
        "0zh_HK",
        "0iw_IL",
        "0pt_PT",
        "0ru_RU",
        "0vi_VN",
        "0he_IL",
        "0th_TH",
        "0cs_CZ",
        "0sk_SK"
    )
    private val overseasQrLocales = arrayOf(
        "1en_US",
        "1zh_CN",
        "1zh_TW",
        "1de_DE",
        "1it_IT",
        "1ja_JP",
        "1fr_FR",
        "1es_ES",
        "1tr_TR",
        "1ko_KR",
        "1zh_HK",
        "1iw_IL",
        "1pt_PT",
        "1ru_RU",
        "1vi_VN",
        "1he_IL",
        "1th_TH",
        "1cs_CZ",
        "1sk_SK"
    )
}
