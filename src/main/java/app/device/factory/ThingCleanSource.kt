/*
 * Records the origin of data to clean. The deviceId is nullable, so a source can carry only a
 * productKey.
 */
package app.device.factory

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

data class ThingCleanSource(
    val productKey: String,
    val deviceId: String?,
    val sourceChannel: ThingSourceChannel,
    val sourceCmd: String,
    val sourceCmdName: String,
    val schemaVersion: String,
    val timestamp: Long,
)
