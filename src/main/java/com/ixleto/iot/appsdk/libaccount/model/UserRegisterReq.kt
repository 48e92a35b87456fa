/*
 * Holds an account registration request.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * The country is read from configuration once, when the object is built, and because it sits in
 * the class body it is left out of equals, copy and toString.
 */
data class UserRegisterReq(
    val accountType: String,
    val account: String,
    val pwdType: String,
    val password: String?,
    val verifyCode: String?,
    val userExtra: String?,
    val loginName: String?,
){
    // Defaults to "CN" when no country is configured
    val country =  IoTCfgCenter.IOT_COUNTRY?.domainAbbreviation ?: "CN"
}
