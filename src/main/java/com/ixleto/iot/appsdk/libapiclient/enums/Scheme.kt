package com.ixleto.iot.appsdk.libapiclient.enums

/** URL scheme; the lower-cased name is written into the URL. */
enum class Scheme {
    HTTP,
    HTTPS
}
