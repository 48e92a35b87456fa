/*
 * Has the same paging shape as RecordFileQueryRsp, but holds timeline entries.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class RecordQueryRsp(
    val recordFileList: List<TimelineRecordInfo>,
    var nextValid: Boolean = false,
    var nextEndTime: Long? = 0L
)
