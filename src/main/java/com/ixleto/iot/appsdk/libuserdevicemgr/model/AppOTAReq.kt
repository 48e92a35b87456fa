/*
 * Carries the fields of an app OTA request; only vendor may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

public open class AppOTAReq(
  /**
   * appId
   */
  public val bundleId: String,

  /**
   * 操作系统版本
   */
  public val osVersion: String,

  /**
   * 版本号
   */
  public val version: String,

  /**
   * 厂商
   */
  public val vendor: Int?,
)
