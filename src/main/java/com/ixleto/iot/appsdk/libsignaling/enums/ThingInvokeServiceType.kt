package com.ixleto.iot.appsdk.libsignaling.enums

/** Services invoked over signaling; identifier is the service name in the thing model. */
enum class ThingInvokeServiceType(val identifier: String) {
    devTransMsg("devTransMsg"),
    LIVE_PRE_CONNECT("LivePreConnect"),
    CheckFirmwareVersion("CheckFirmwareVersion")
}
