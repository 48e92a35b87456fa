/*
 * A single key and value pair for localized text.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class I18NItem(
    val key: String,
    val value: String
)
