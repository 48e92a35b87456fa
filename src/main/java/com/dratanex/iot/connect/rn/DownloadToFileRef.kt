package com.dratanex.iot.connect.rn

import com.dratanex.network.client.ApiClient

/**
 * Stores a reference to ApiClient's downloadToFile without calling it.
 */
private val downloadToFileRef = ApiClient::downloadToFile
