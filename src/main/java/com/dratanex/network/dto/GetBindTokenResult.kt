/*
 * Carries a bind token and host, both mutable and empty by default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class GetBindTokenResult(
  var bindToken: String = "",
  var dratanexHost: String = ""
) : BaseBean
