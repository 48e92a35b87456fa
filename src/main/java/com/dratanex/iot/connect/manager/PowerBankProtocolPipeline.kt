/*
 * Turns a power bank's BLE command results and notifications into state-store updates. start
 * launches two collectors in the given scope, and both call publishResult. publishResult converts
 * each successful, non-empty result through the server's protocol converter and writes the
 * resulting properties to the store, tagged as coming from LOCAL_BLE. stop cancels those
 * coroutines and forgets them.
 */
package com.dratanex.iot.connect.manager

import com.dratanex.care.domain.model.CommandResult
import com.dratanex.device.device.powerbank.PowerBankBleServer
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.protocol.dynamic.ProtocolTransport
import com.dratanex.thingmodel.PowerBankThingModelProductConfig
import app.device.factory.ThingCleanSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import command.mapper.toProtocolResult
import devicedata.state.DeviceDataStateStore

class PowerBankProtocolPipeline(
    val deviceId: String,
    val productConfig: PowerBankThingModelProductConfig,
    val gateway: DeviceDataStateStore,
    val server: PowerBankBleServer,
) {
    /**
     * Holds the collector jobs launched by start. Calling start twice without stop keeps four
     * jobs, and cancelJobs cancels all of them together.
     */
    val jobs = ArrayList<Job>()

    /** Feeds the server's command results and notifications into the state store. */
    fun start(scope: CoroutineScope) {
        jobs += scope.launch { collectCommandResults(this@PowerBankProtocolPipeline) }
        jobs += scope.launch { collectNotifyResults(this@PowerBankProtocolPipeline) }
    }

    fun stop() = cancelJobs()

    fun publishResult(result: CommandResult) {
        // Failed or data-less results leave the store untouched.
        if (!result.success || result.data.isEmpty()) return

        val converter = server.protocolContext.converter
        val irResult = result.toProtocolResult()
        val protocolMessage = converter.convert(irResult, ProtocolTransport.BLE)
        val message = protocolMessage.properties
        // The source takes cmd, name and schema version from the converted message, and the
        // timestamp is the time of publishing rather than of the device's reading.
        val cleanSource =
            ThingCleanSource(
                productKey = productConfig.productKey,
                deviceId = deviceId,
                sourceChannel = ThingSourceChannel.LOCAL_BLE,
                sourceCmd = protocolMessage.cmd,
                sourceCmdName = protocolMessage.cmdName,
                schemaVersion = protocolMessage.schemaVersion,
                timestamp = System.currentTimeMillis(),
            )

        gateway.applyRawUpdate(message, cleanSource)
    }

    fun cancelJobs() {
        for (job in jobs) {
            job.cancel(null)
        }

        // Clearing lets a later start begin with an empty list.
        jobs.clear()
    }
}
