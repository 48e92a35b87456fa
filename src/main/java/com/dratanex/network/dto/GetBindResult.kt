/*
 * Binding result with mutable fields, all defaulting to zero or empty strings.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class GetBindResult(
  var status: Int = 0,
  var userId: String = "",
  var iotId: String = "",
    var deviceName : String = "",
    var deviceUniqueCode : String ="",
    var productKey : String = "",

) : BaseBean
