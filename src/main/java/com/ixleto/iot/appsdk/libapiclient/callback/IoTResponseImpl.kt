/*
 * Mutable IoTResponse where every field has a default, so it can be built empty; var fields let
 * callbacks replace data later.
 */
package com.ixleto.iot.appsdk.libapiclient.callback

import androidx.annotation.Keep

@Keep
data class IoTResponseImpl(
    override var id: String? = null,
    override var code: Int = 0,
    override var message: String? =null,
    override var msg: String? =null,
    override var data: Any? = null,
    override var rawData: String?= "",
    override var localizedMsg: String? = null,
    override var extraResponseData:Any? = null
) : IoTResponse
