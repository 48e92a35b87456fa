/*
 * Sits between a property-map flow and a state collector: every map it receives is parsed into a
 * power bank state and emitted downstream.
 */
package com.dratanex.iot.connect.manager

import app.device.factory.ThingPropertyState
import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.PowerBankStateParser
import kotlinx.coroutines.flow.FlowCollector

class PowerBankBleDeviceSessionMapCollector(
    private val downstream: FlowCollector<PowerBankDataBaseState>
) : FlowCollector<Map<String, ThingPropertyState>> {

    override suspend fun emit(value: Map<String, ThingPropertyState>) {

        val state =
            PowerBankStateParser.parseDeviceState(value)

        downstream.emit(state)
    }
}
