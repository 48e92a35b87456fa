package com.ixleto.iot.appsdk.libaccount.enums

/** User attributes kept as entities on the server, by attribute id. */
enum class UserEntityEnum(val id: Int) {
    HEAD_IMAGE(1),
    NICK_NAME(2)
}
