/*
 * Packs the three arguments into an RnPackageResolveRequest, sends it to the product API's
 * resolveRnPackage, and returns that call's Result unchanged.
 */
package com.dratanex.iot.connect.rn

import com.dratanex.network.client.ApiClient
import rnpackage.RnPackageResolveRequest

suspend fun resolveRnPackage(
    packageId: String,
    deviceSn: String,
    expectedVersion: String
): Result<Any> {
    return ApiClient.getProductApi().resolveRnPackage(
        RnPackageResolveRequest(
            packageId = packageId,
            deviceSn = deviceSn,
            expectedVersion = expectedVersion
        )
    )
}
