/*
 * Bundles three nullable binding config parts, each itself Serializable, into one Serializable
 * value.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfig (
    val hp: BindProductConfigHelp?,
    val nb: BindProductConfigNb?,
    val pr: BindProductConfigPr?
): Serializable
