/*
 * Holds one event for a device: its id, its type and an optional payload of any type.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.BaseBean

data class DeviceEvent(val deviceId: String = "", val eventType: String = "", val data: Any? = null) :
    BaseBean
