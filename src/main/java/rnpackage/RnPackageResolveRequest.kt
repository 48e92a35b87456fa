package rnpackage

/** Body of `/app/v2/product/rn-package/resolve`: which RN package a device should load. */
data class RnPackageResolveRequest(
    val packageId: String,
    val deviceSn: String,
    val expectedVersion: String,
)
