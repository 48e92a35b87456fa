/*
 * Extends IRequest with the API auth type and the optional API version, client unique key and mock
 * type.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType

/**
 * 请求接口
 */
interface IoTRequest : IRequest {
  val apiAuthType: APIAuthType
  val apiVersion: String?
  val clientUniqueKey: String?
  val mockType: String?
}
