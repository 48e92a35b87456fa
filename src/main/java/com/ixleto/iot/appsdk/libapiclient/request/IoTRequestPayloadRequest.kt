/*
 * Carries the API version, tokens, language and client key; iotToken and language can be
 * reassigned.
 */
package com.ixleto.iot.appsdk.libapiclient.request

data class IoTRequestPayloadRequest(

	val apiVer: String,

	var iotToken: String?,

	var language: String?,

	val clientUniqueKey: String,

	val authToken: String?
)
