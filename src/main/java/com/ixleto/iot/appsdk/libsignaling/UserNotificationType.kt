/*
 * User notification kinds: a logout notice and TRANSFER_NOTIFY.
 */
package com.ixleto.iot.appsdk.libsignaling

enum class UserNotificationType {
    USER_LOGOUT,
    TRANSFER_NOTIFY
}
