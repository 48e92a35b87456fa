/*
 * Describes one HTTP request: its target, method, body, headers, params, files and optional
 * timeout, with url built from scheme, host and path.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.Method
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import java.io.File

/**
 * 请求接口
 */
interface IRequest {
  val id: String
  val scheme: Scheme
  val host: String
  val path: String
  val method: Method
  var body: Any?
  val headers: MutableMap<String, String>
  val params: MutableMap<String, Any?>
  val files: Map<String, File>
  val timeout: Long?

  /**
   * 完整的请求路径
   */
  val url: String get() {
    // The path must carry its own leading slash, since nothing is inserted between host and path.
    return scheme.name.lowercase() + "://" + host + path
  }
}
