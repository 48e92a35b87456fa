package com.ixleto.iot.appsdk.libsignaling.util

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import java.util.concurrent.atomic.AtomicInteger

object SignalingHelper {

    fun generateExtraInfo(appKey: String, clientUniqueKey: String): String {
        val tempMap = HashMap<String, String>()
        tempMap["appKey"] = appKey
        // An empty key is left out of the JSON.
        if (!TextUtils.isEmpty(clientUniqueKey)) {
            tempMap["clientUniqueKey"] = clientUniqueKey
        }
        return JsonUtils.toJsonString(tempMap)
    }

    private val sequenceCounter = AtomicInteger(0)

    // Current time in milliseconds shifted by five decimal digits, plus a rolling counter in the low digits.
    fun getUniqueSeq(): Long {
        // Values stay distinct only while fewer than 100000 calls share one millisecond; millis
        // near 1.7e12 give about 1.7e17, within Long.
        return System.currentTimeMillis() * 100000 +
                (sequenceCounter.incrementAndGet() % 100000)
    }
}
