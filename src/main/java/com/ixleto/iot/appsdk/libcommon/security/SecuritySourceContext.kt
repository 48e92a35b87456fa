/*
 * Process-wide mutable holder for the app key, secret key and signing source; all start null.
 */
package com.ixleto.iot.appsdk.libcommon.security

object SecuritySourceContext {
    var appKey: String? = null
    var appSecretKey: String? = null
    var iSecuritySource: ISecuritySource? = null
}
