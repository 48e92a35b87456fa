/*
 * Gson type token for AssetDeviceList, which AssetDataSource passes to fromJson.
 */
package com.dratanex.care.repo.local

import com.google.gson.reflect.TypeToken

class AssetDeviceListType : TypeToken<AssetDeviceList>()
