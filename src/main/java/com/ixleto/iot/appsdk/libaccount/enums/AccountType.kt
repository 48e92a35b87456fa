package com.ixleto.iot.appsdk.libaccount.enums

/** Kind of account a login names, as the login request sends it. */
enum class AccountType(val type: String) {
    PHONE("PHONE"),
    EMAIL("EMAIL"),
    THIRD_LOGIN("THIRD_LOGIN")
}
