package com.ixleto.iot.appsdk.libsignaling.enums

/** Why a signaling channel is torn down and opened again. */
enum class ResetSignalCodeEnum {
    NETWORK_CHANGE
}
