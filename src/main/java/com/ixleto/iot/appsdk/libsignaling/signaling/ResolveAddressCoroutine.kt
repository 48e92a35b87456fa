/*
 * Resolves the signaling address for the destination user and saves its region when one comes
 * back, then releases a waiting thread through the latch.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.ixleto.iot.appsdk.libsignaling.model.SignalingAddressResp
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal suspend fun BaseSignalingDeviceMgr.ResolveAddressCoroutine(
    addressInfoRef: Ref.ObjectRef<SignalingAddressResp?>,
    baseSignalingDeviceMgr: BaseSignalingDeviceMgr,
    dstUserId: Ref.ObjectRef<String?>,
    productInfo: BaseSignalingDeviceMgr.ProductInfo?,
    userId: String,
    countDownLatchTmp: CountDownLatch
) {
    addressInfoRef.element = baseSignalingDeviceMgr.resolveAddress(dstUserId.element, productInfo?.productKey)
    addressInfoRef.element?.region?.let {
        baseSignalingDeviceMgr.saveDstUserIdRegion(userId, it, dstUserId.element)
    }
    // Counted down only after the region is saved, so a thread waiting on the latch finds
    // addressInfoRef already set.
    countDownLatchTmp.countDown()


}
