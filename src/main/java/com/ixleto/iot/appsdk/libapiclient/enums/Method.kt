package com.ixleto.iot.appsdk.libapiclient.enums

/** HTTP method; its name is part of the signed string. */
enum class Method {
    GET,
    POST
}
