/*
 * Holds a named domain, its protocol and an optional untyped description.
 */
package com.ixleto.iot.appsdk.libsdkcfg.httpapi.model

data class  DnsInfo(
    val name: String,
    val domain: String,
    val protocol: String,
    val desc: Any? = null
)
