package com.ixleto.iot.appsdk.libapiclient.enums

/** IOT_AUTH requests carry the user's token in the payload; NONE requests carry none. */
enum class APIAuthType {
    NONE,
    IOT_AUTH
}
