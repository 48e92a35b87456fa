/*
 * Holds a login request; each secondary constructor delegates to the primary one, so the init
 * block always sets country.
 */
package com.ixleto.iot.appsdk.libaccount.model

import com.ixleto.iot.appsdk.libaccount.enums.AccountType
import com.ixleto.iot.appsdk.libaccount.enums.PasswordType
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

/**
 * 登录请求
 *
 */
data class UserLoginReq(
    val accountType: String,
    val account: String,
    val pwdType: String,
    val password: String,
    val userExtra: String?,
    val loginName: String?,
    val authFlag: String?
) {


    /**
     * Declared in the body, so it is excluded from equals, hashCode, copy and toString.
     */
    val country: String

    constructor(code: String) : this(code, null)

    /**
     * Third-party login: the code travels as the password, with an empty account.
     */
    constructor(code: String, authFlag: String?) : this(
        AccountType.THIRD_LOGIN.type,
        "",
        PasswordType.AUTH2_CODE.type,
        code,
        null,
        null,
        authFlag
    )

    constructor(
        accountType: String,
        account: String,
        pwdType: String,
        password: String,
        userExtra: String?,
        loginName: String?
    ) : this(accountType, account, pwdType, password, userExtra, loginName, null)

    init {
        // Falls back to "CN" when no country or abbreviation is configured.
        country = IoTCfgCenter.IOT_COUNTRY?.domainAbbreviation?:"CN"
    }
}
