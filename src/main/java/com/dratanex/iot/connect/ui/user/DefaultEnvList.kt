package com.dratanex.iot.connect.ui.user

import com.dratanex.care.domain.model.EnvData

/**
 * The built-in environment list, used until the server's list has been fetched once: one local
 * environment whose app URL is the setting `dratanex.appUrl` (default http://127.0.0.1:8080).
 */
fun defaultEnvList(): List<EnvData> = listOf(
    EnvData(
        countryEn = "Local",
        country = "Local",
        phoneCode = "1",
        appUrl = System.getProperty("dratanex.appUrl") ?: "http://127.0.0.1:8080",
        countryId = "US",
        iso3 = "USA",
    )
)
