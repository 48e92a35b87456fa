package com.ixleto.iot.appsdk

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.standin.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.runBlocking

/** A camera that moved region; its recordings are asked of both regions and merged. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkPlaybackTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun tearDown() = gateway.close()

    @Test
    fun recordsAreQueriedInEveryRegionAndMerged() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        val camera = gateway.addDevice("ann@example.com", "pkCam", "cam01")
        val now = System.currentTimeMillis()
        // The move is one hour ago. With records at moved minus and plus 600 000 ms, each region's
        // span holds exactly one record.
        val moved = now - 3_600_000L
        camera.regions.clear()
        // East runs from two hours ago to the move. Local runs from the move on, with no end
        // given.
        camera.regions.add(Triple("east", now - 7_200_000L, moved))
        camera.regions.add(Triple("local", moved, null))
        for (begin in listOf(moved - 600_000L, moved + 600_000L)) {
            camera.records.add(JSONObject().fluentPut("beginTime", begin).fluentPut("endTime", begin + 60_000L)
                .fluentPut("recordType", 1).fluentPut("streamType", 0))
        }
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")

        val records = SdkTestSupport.Result<RecordQueryRsp>()
        // The window starts 7 000 000 ms back, after east begins at 7 200 000 ms back, so it
        // overlaps both regions.
        CloudPlayback.recordQuery(RecordQueryReq(camera.iotId, now - 7_000_000L, now), records)
        records.get()
        assertNull(records.error)
        val list = records.value!!.recordFileList
        // The later record, stored under local, comes first, which makes list[1] the east record.
        assertEquals(listOf("local", "east"), list.map { it.region })
        assertEquals(2, gateway.calls.count { it == "/client/vision/customer/record/query" })

        val url = SdkTestSupport.Result<VodUrlRsp>()
        CloudPlayback.getVodPlayUrl(VodUrlGetReq(camera.iotId, list[1].beginTime, list[1].endTime), url)
        // The returned URL ends with the begin time asked for, which shows the request carried
        // list[1]'s times.
        assertTrue(url.get().value!!.url.endsWith("/${list[1].beginTime}"))

        // A delete with no event selected is answered (with an error), not lost in a crash.
        val none = SdkTestSupport.Result<Any>()
        CloudPlayback.eventBatchDelete(camera.iotId, emptyList(), none)
        assertNotNull(none.get().error)
    }

    @Test
    fun aDevicesRegionsCanBePutInABundle() {
        gateway = SdkTestSupport.startGateway()
        gateway.addAccount("ann@example.com", "pw1")
        val camera = gateway.addDevice("ann@example.com", "pkCam", "cam01")
        SdkTestSupport.selectCountryAndLogin("ann@example.com", "pw1")

        val regions = runBlocking { RegionManager.getDeviceRegionList(camera.iotId) }!!
        assertNotNull(regions.single().gatewayHost)
        // A Bundle or an Intent extra writes a Serializable with Java serialization.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(regions.single())
    }
}
