/*
 * Carries an app OTA reply with target version, confirm type, url and prompt title and text, each
 * of which may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

public open class AppOTARsp(
  /**
   * version
   */
  public val version: String?,

  /**
   * 升级确认类型
   */
  public val confirmType: Int?,

  /**
   * 升级url
   */
  public val url: String?,

  /**
   * 提示升级标题
   */
  public val otaTitle: String?,

  /**
   * 提示升级文案
   */
  public val otaContent: String?,
)
