/*
 * Resolves the address for the user held in the reference and discards the result.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import kotlin.jvm.internal.Ref

private suspend fun BaseSignalingDeviceMgr.ResolveClientCoroutine(
    baseSignalingDeviceMgr: BaseSignalingDeviceMgr,
    userId: Ref.ObjectRef<String?>,
    productInfo: BaseSignalingDeviceMgr.ProductInfo?
) {
    baseSignalingDeviceMgr.resolveAddress(userId.element, productInfo?.productKey)
}
