/*
 * Reads bundled asset files as text on the IO dispatcher and parses the local device list JSON
 * into device beans. Errors from opening or reading the asset come back as a failed Result rather
 * than a thrown exception.
 */
package com.dratanex.care.repo.local

import com.dratanex.care.repo.LocaleManager
import json.types.GsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Single

@Single
class AssetDataSource {
    suspend fun readLocalDeviceList(): Result<List<LocalDeviceBean>> {
        return readText("local-device-list.json").map {
            GsonProvider.gson.fromJson<AssetDeviceList>(it, AssetDeviceListType().type).localDevice
        }
    }

    suspend fun readText(fileName: String): Result<String> {
        return runCatching {
            withContext(Dispatchers.IO) {
                // use closes the reader even when reading throws.
                LocaleManager.app.assets.open(fileName).bufferedReader().use { it.readText() }
            }
        }
    }
}
