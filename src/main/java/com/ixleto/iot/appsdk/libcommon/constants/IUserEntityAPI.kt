/*
 * Contract exposing the user entity get endpoint path as a single string.
 */
package com.ixleto.iot.appsdk.libcommon.constants

interface IUserEntityAPI {
    val USER_ENTITY_GET: String
}
