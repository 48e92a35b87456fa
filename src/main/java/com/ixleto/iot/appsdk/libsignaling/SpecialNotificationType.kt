/*
 * Special notification kinds; device status is the only one declared.
 */
package com.ixleto.iot.appsdk.libsignaling

enum class SpecialNotificationType {
    DEVICE_STATUS
}
