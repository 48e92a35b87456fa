package com.ixleto.iot.appsdk.libsdkcfg

/**
 * Data-center environments: the scheme and the default data-center domains (China / abroad).
 * No domain is built in: the app sets IoTCfgCenter.dataCenterDomain (and dataCenterSchema) itself.
 */
enum class PlatformEvnEnum(val protocol: String, val domainChina: String, val domainAbroad: String) {
    PROD("https", "", ""),
    TEST("http", "", "")
}
