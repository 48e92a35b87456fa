package com.dratanex.iot.connect.manager

import app.device.product.PowerBankModel
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import com.dratanex.device.device.powerbank.Pb610BlePowerBank
import com.dratanex.device.device.powerbank.PowerBankBleServer
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import com.dratanex.thingmodel.PowerBankProductConfigs
import com.dratanex.thingmodel.PowerBankThingModelLoader
import devicedata.state.DeviceDataStateStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The PB610's BLE replies reach its state store through the protocol pipeline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PowerBankProtocolPipelineTest {
    @Test
    fun repliesOverBleFillTheStateStore() {
        val app = RuntimeEnvironment.getApplication()
        val model = PowerBankModel.PowerBankType.PowerBankType196614
        val link = GattStandInLink("AA:BB:CC:DD:EE:62", Pb610BlePowerBank())
        val repository = BleRepositoryImpl(app)
        val session = repository.createDeviceSession(link.mac, model) as BleDeviceSession
        val config = PowerBankProductConfigs.findProductConfig(model, ThingSourceChannel.LOCAL_BLE)
        // The store's definition comes from the same config the pipeline receives, so the keys the
        // pipeline writes are ones the store defines.
        val store = DeviceDataStateStore(PowerBankThingModelLoader.loadDefinition(app, config).toDataStateDefinition())
        runOnLink {
            // The session has to be ready, within 10 s, before the protocol server can be
            // connected.
            session.awaitReady(10_000).getOrThrow()
            val server = session.connect(BleServerKind.DeviceProtocol, null).getOrThrow() as PowerBankBleServer
            val pipeline = PowerBankProtocolPipeline(link.mac, config, store, server)
            // The pipeline is started in the runOnLink block's scope, and the 200 ms delay gives
            // it time to start before the first query's reply can arrive.
            pipeline.start(this)
            delay(200)
            val build = server.protocolContext.commandBuilder
            server.sendCommand(build.buildQueryFrame("queryStatus"), replyMask = true).getOrThrow()   // 0x03: a status notification
            server.sendCommand(build.buildQueryFrame("queryDeviceInfo"), replyMask = true).getOrThrow()
            withTimeout(3_000) { store.states.first { "firmwareVersion" in it && "soc" in it } }
            pipeline.stop()
        }
        assertEquals("1.4.1", store.states.value["firmwareVersion"]!!.value)
        assertEquals(76, (store.states.value["soc"]!!.value as Number).toInt())
        repository.releaseDevice(link.mac)
    }
}
