/*
 * Describes a server reply: id, status code, two message fields, data, raw body and extras.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep

@Keep
interface IoTResponse {
    val id: String?
    val code: Int
    val message: String?
    val msg: String?
    val data: Any?
    val rawData:String?
    val localizedMsg:String?
    val extraResponseData:Any?
}
