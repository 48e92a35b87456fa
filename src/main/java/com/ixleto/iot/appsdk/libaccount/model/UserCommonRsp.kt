/*
 * Response data pairing an Int userId with a Boolean result flag.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserCommonRsp(
    val userId: Int,
    val retBool: Boolean
)
