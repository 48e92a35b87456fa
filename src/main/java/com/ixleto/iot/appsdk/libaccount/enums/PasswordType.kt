package com.ixleto.iot.appsdk.libaccount.enums

/** What the login request's password field holds. */
enum class PasswordType(val type: String) {
    PASSWORD("PASSWORD"),
    VERIFY_CODE("VERIFY_CODE"),
    AUTH2_CODE("AUTH2_CODE")
}
