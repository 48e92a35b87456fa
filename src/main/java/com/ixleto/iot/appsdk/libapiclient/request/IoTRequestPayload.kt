/*
 * Carries a request id, its request object and its params.
 */
package com.ixleto.iot.appsdk.libapiclient.request

data class IoTRequestPayload(
  val id: String,
  val request: IoTRequestPayloadRequest,
  val params: Map<String, Any?> = mutableMapOf(),
) {
  /**
   * Declared in the body, so equals, hashCode, copy and toString ignore it.
   */
  val version = "1.0"
}
