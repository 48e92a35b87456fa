/*
 * Groups one product key's settings: a set of product serial numbers, the asset paths of its thing
 * model and protocol schema, and its access channel.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

data class PowerBankThingModelProductConfig(
    val productSerialNos: Set<String>,
    val productKey: String,
    val thingModelAssetPath: String,
    val protocolSchemaAssetPath: String,
    val accessChannel: ThingSourceChannel,
) : BaseBean
