/*
 * Pairs a DeviceDataStateChangedEvent with a deviceId, and is what RuntimeEventForwarder re-emits.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import devicedata.state.DeviceDataStateChangedEvent

data class ThingModelRuntimePropertyChangedEvent(
    val deviceId: String,
    val event: DeviceDataStateChangedEvent,
) : BaseBean
