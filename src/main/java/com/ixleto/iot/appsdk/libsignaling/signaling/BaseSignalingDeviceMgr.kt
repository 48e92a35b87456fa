/*
 * Lets the signaling library find each device's server. createSignalingClient builds the
 * connection without an address and registers updateSigAddress. The library calls it with a
 * productKey+deviceName destination, and it blocks that thread on a latch while
 * ResolveAddressCoroutine runs on IO with the iotId cached for that destination. The answer is
 * wrapped as a SigAddressWrap from buildSignalingConfig and the response region. The
 * destination-to-region/iotId map is filled from preferences on first use, and saveDstUserIdRegion
 * rewrites it there whole.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.SharedPreferenceUtil
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rtcx.im.sdk.SigAddressWrap
import rtcx.im.sdk.SigConnection

/**
 * The device channel: one connection that reaches every device by productKey+deviceName. The
 * signaling library asks for the address of each device it has not reached yet; the address is
 * assigned over HTTP in the device's region, and the device's region and iotId are kept (also in
 * preferences under [getCacheKey]).
 */
abstract class BaseSignalingDeviceMgr : AbstractSignalingProtocol() {

    /**
     * updateSigAddress passes this with a null productKey.
     */
    class ProductInfo(val productKey: String?)

    private class DstInfo(val region: String, val iotId: String?)

    /**
     * Keyed by the destination id the protocol sends to, productKey+deviceName.
     */
    private val dstInfos = ConcurrentHashMap<String, DstInfo>()

    /**
     * resolveAddress calls this with group "sig" and an empty region when none is cached.
     */
    abstract suspend fun assignThingSignalingAddress(group: String, iotId: String, region: String): SignalingAddressResp?

    abstract fun getCacheKey(): String

    override fun getCurrentChannel(): SignalingChannelModeItemEnum = SignalingChannelModeItemEnum.DEVICE_CHANNEL

    override fun clearCache() {
        dstInfos.clear()
        SharedPreferenceUtil.remove(getCacheKey())
    }

    /**
     * Loads the saved entries first, so the JSON written back keeps them as well as the new one,
     * which replaces any earlier entry for the same destination.
     */
    fun saveDstUserIdRegion(dstUserId: String, region: String, iotId: String?) {
        loadCache()
        dstInfos[dstUserId] = DstInfo(region, iotId)
        val json = JSONObject()
        dstInfos.forEach { (k, v) -> json[k] = mapOf("region" to v.region, "iotId" to v.iotId) }
        SharedPreferenceUtil.putString(getCacheKey(), json.toJSONString())
    }

    fun getRegion(iotId: String): String? {
        loadCache()
        // Scans every entry and returns the region of the first one whose iotId matches; null when
        // none does.
        return dstInfos.values.firstOrNull { it.iotId == iotId }?.region
    }

    private fun loadCache() {
        // Once any entry is in memory, preferences are not read again.
        if (dstInfos.isNotEmpty()) return
        val json = JsonUtils.parseJson(SharedPreferenceUtil.getString(getCacheKey())) ?: return
        for (key in json.keys) {
            val item = json.getJSONObject(key) ?: continue
            // Entries that are not objects or have no region are skipped; a missing iotId is kept
            // as null.
            dstInfos[key] = DstInfo(item.getString("region") ?: continue, item.getString("iotId"))
        }
    }

    suspend fun resolveAddress(iotId: String?, productKey: String?): SignalingAddressResp? {
        // A null iotId gives null without any request.
        if (iotId == null) return null
        return assignThingSignalingAddress("sig", iotId, getRegion(iotId) ?: "")
    }

    override fun createSignalingClient(): SigConnection? {
        // Both leading arguments are empty; each destination's address comes later through the
        // update callback.
        val connection = SigConnection.createClient("", "", appKey, IoTUserInfoCenter.userId.toString())
        connection.SetOnUpdateSigAddress { _, info -> updateSigAddress(info) }
        return connection
    }

    /** Runs on the signaling library's thread, which waits for the answer (at most 10 s). */
    private fun updateSigAddress(dstUserId: String): SigAddressWrap? {
        loadCache()
        // The Ref holders let the coroutine hand the iotId in and the address back to the waiting
        // thread.
        val iotId = Ref.ObjectRef<String?>().apply { element = dstInfos[dstUserId]?.iotId }
        val address = Ref.ObjectRef<SignalingAddressResp?>()
        val latch = CountDownLatch(1)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                ResolveAddressCoroutine(address, this@BaseSignalingDeviceMgr, iotId, ProductInfo(null), dstUserId, latch)
            } finally {
                // Counting down in finally ends the wait even when resolving throws, instead of
                // after the full 10 s.
                latch.countDown()
            }
        }
        // The wait ends after 10 s whether or not an address arrived; a null result then yields
        // null.
        latch.await(10, TimeUnit.SECONDS)
        val resp = address.element ?: run {
            IoTLogger.e(getTAG(), "no signaling address for $dstUserId")
            return null
        }
        return SigAddressWrap(buildSignalingConfig(resp.addresses), resp.region ?: "")
    }
}
