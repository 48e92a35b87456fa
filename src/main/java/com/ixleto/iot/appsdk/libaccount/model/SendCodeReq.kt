/*
 * Verification-code request data with an optional countryCode.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class SendCodeReq(
    val account: String,

    val verifyCodeType: Int,

    val countryCode: String?,
) {
    /**
     * Passes null as countryCode.
     */
    constructor(
        account: String,
        verifyCodeType: Int
    ) : this(account, verifyCodeType, null)

}
