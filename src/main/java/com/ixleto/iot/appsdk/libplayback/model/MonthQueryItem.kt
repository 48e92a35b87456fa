/*
 * One month-query entry: a date string paired with its count.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class MonthQueryItem(
    var dateStr: String,
    var count: Int,
) {

}
