/*
 * Holds a month query result as two nullable lists, which callers must null-check.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class MonthQueryRsp(
    val eventCntList: List<MonthQueryItem>?,
    val dayCntList: List<MonthQueryItem>?
)
