/*
 * Login progress held in OpenAccount.loginStatus; LOGIN_WAITING lasts while a login request is
 * pending.
 */
package com.ixleto.iot.appsdk.libaccount.enums

enum class UserLoginStatusEnum {
    NOT_LOGIN,
    LOGIN_WAITING,
    LOGIN_ALREADY
}
