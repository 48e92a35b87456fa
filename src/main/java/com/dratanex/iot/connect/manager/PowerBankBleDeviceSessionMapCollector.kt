package com.dratanex.iot.connect.manager

import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.PowerBankStateParser
import kotlinx.coroutines.flow.FlowCollector

class PowerBankBleDeviceSessionMapCollector(
    private val downstream: FlowCollector<PowerBankDataBaseState>
) : FlowCollector<Map<String, Any?>> {

    /**
     * Emits exactly one parsed state for each upstream map, keeping the upstream order.
     */
    override suspend fun emit(value: Map<String, Any?>) {

        val state =
            PowerBankStateParser.parsePowerBankState(value)

        downstream.emit(state)
    }
}
