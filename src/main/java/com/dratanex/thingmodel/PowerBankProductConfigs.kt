/*
 * Builds one power bank product config for each distinct pairing of channel profile and thing
 * source channel in PowerBankChannelRegistry, then resolves a device model and channel to one of
 * those configs. All configs share the same product key and asset paths. They differ only in
 * access channel and in the set of model display names used as serial numbers. A lookup checks the
 * registry first, then scans the prebuilt list.
 */
package com.dratanex.thingmodel

import app.device.product.PowerBankChannelRegistry
import app.device.product.PowerBankModel
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

internal object PowerBankProductConfigs {
    val configs: List<PowerBankThingModelProductConfig> = buildList {
        val allProductSerialNos = linkedSetOf<String>().apply {
            PowerBankChannelRegistry.allChannelProfiles.mapTo(this) { it.deviceModel.getDisplayName() }
        }
        // Grouping only lists the distinct keys; each config's members are collected again below
        // by filtering the whole registry, so a model offered on two channels ends up in two
        // configs.
        PowerBankChannelRegistry.allChannelProfiles
            .groupBy { it.profile to it.accessChannel.toThingSourceChannel() }
            .forEach { (key, _) ->
                add(
                    PowerBankThingModelProductConfig(
                        productSerialNos = linkedSetOf<String>().apply {
                            PowerBankChannelRegistry.allChannelProfiles
                                .filter { it.profile == key.first && it.accessChannel.toThingSourceChannel() == key.second }
                                .mapTo(this) { it.deviceModel.getDisplayName() }
                        },
                        productKey = "DrataNexPowerBank",
                        thingModelAssetPath = "thing-model/powerbank-thing-model.json",
                        protocolSchemaAssetPath = "protocol-schema/powerbank-schema-2.3.3.json",
                        accessChannel = key.second
                    )
                )
            }
    }

    fun findProductConfig(
        deviceModel: PowerBankModel,
        accessChannel: ThingSourceChannel
    ): PowerBankThingModelProductConfig {
        // APP_LOCAL has no registry channel of its own and is looked up as CLOUD_MQTT.
        val requestedDeviceAccessChannel = when (accessChannel) {
            ThingSourceChannel.LOCAL_BLE -> com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel.LOCAL_BLE
            ThingSourceChannel.LOCAL_USB -> com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel.LOCAL_USB
            ThingSourceChannel.CLOUD_MQTT -> com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel.CLOUD_MQTT
            ThingSourceChannel.APP_LOCAL -> com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel.CLOUD_MQTT
        }
        val matchedChannelProfile = PowerBankChannelRegistry.findProfile(deviceModel, requestedDeviceAccessChannel)
        // A null registry profile makes every candidate fail, so the method throws
        // IllegalStateException instead of returning null; a config must carry the channel as
        // requested, not the mapped one, and the first match in registry order wins.
        return configs.firstOrNull { config ->
            matchedChannelProfile != null &&
                config.accessChannel == accessChannel &&
                config.productKey == "DrataNexPowerBank" &&
                config.thingModelAssetPath == "thing-model/powerbank-thing-model.json" &&
                config.protocolSchemaAssetPath == "protocol-schema/powerbank-schema-2.3.3.json" &&
                config.productSerialNos.contains(deviceModel.getDisplayName())
        } ?: error("Missing PowerBank config: deviceModel=$deviceModel, accessChannel=$accessChannel")
    }
}
