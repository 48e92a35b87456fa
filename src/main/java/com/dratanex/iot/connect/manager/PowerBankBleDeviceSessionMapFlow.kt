/*
 * Presents a flow of property maps as a flow of power bank states: each collect subscribes
 * upstream afresh and routes every map through the parsing collector adapter.
 */
package com.dratanex.iot.connect.manager

import app.device.factory.ThingPropertyState
import com.dratanex.thingmodel.PowerBankDataBaseState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PowerBankBleDeviceSessionMapFlow(
    private val upstream: Flow<Map<String, ThingPropertyState>>
) : Flow<PowerBankDataBaseState> {

    override suspend fun collect(
        collector: FlowCollector<PowerBankDataBaseState>
    ) {

        upstream.collect(
            PowerBankBleDeviceSessionMapCollector(
                downstream = collector
            )
        )
    }

}
