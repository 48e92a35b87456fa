/*
 * Holds product fields, all non-null with no defaults, so every field must be supplied on
 * construction; copy can change single fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetByProductKeyResp(
    val accessMethod: String,
    val gmtModified: Long,
    val modifier: String,
    val productKey: String,
    val creator: String,
    val productId: Int,
    val dataFormat: String,
    val netType: String,
    val nodeType: String,
    val gmtCreate: Long,
    val name: String,
    val tenantId: Int,
    val connectMode: String,
    val categoryId: Int,
    val status: String

)
