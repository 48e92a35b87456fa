package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import java.util.UUID

/**
 * Terminal ids. The tid is the app's mobileUniqueId when one is configured, otherwise a random id
 * made once per process.
 */
object IDMakeUtils {
    private val processId: String by lazy { UUID.randomUUID().toString().replace("-", "") }

    fun getTid(): String = IoTCfgCenter.mobileUniqueId.ifEmpty { processId }

    /** The tid the download user agent reports: the same terminal, marked as the downloader. */
    fun getTidDownload(): String = getTid() + "_download"
}
