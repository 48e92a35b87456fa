package com.dratanex.device.device.zc

import logging.AppLogger
import kotlin.time.Duration.Companion.seconds

internal abstract class BaseZCBleServer {

  protected abstract val tag: String

  open suspend fun setChargeMode(): Result<Unit> {

    // Fixed 36-byte payload; bytes left unset stay zero, so only the first carries a value.
    val bytes = ByteArray(36)
    val byteArray = byteArrayOf(0x01.toByte())
    // minOf(1, 36) is 1, so only 0x01 is copied, giving 01 followed by 35 zero bytes.
    for (i in 0 until minOf(1, 36)) {
      bytes[i] = byteArray[i]
    }

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ChargerMode,
            bytes,
          ),
        timeout = 10.seconds,
        needAuth = true,
      )

    // map runs only on success; a failed or timed-out request returns its failure unchanged and
    // nothing is logged.
    return result.map {
      AppLogger.log(
        tag,
        "setChargeMode: 设置完成",
      )
      Unit
    }
  }

  /**
   * Each setter takes no arguments and sends a fixed payload, so every call writes the same bytes.
   */
  open suspend fun setScreenLight(): Result<Unit> {

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenLight,
            byteArrayOf(0x00),
          ),
        timeout = 10.seconds,
        needAuth = true,
      )

    return result.map {
      AppLogger.log(
        tag,
        "setScreenLight: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setScreenOffTime(): Result<Unit> {

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenOffTime,
            byteArrayOf(0x00),
          ),
        timeout = 10.seconds,
        needAuth = true,
      )

    return result.map {
      AppLogger.log(
        tag,
        "setScreenOffTime: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setScreenSaver(): Result<Unit> {

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.ScreenSaver,
            byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00),
          ),
        timeout = 10.seconds,
        needAuth = true,
      )

    return result.map {
      AppLogger.log(
        tag,
        "setScreenSaver: 设置完成",
      )
      Unit
    }
  }

  open suspend fun setTime(): Result<Unit> {

    val result =
      requestEncrypted(
        packet =
          buildPacket(
            ZCProtocolSof.Setting,
            ZCProtocolCmd.TimeSetting,
            byteArrayOf(
              0x00,
              0x00,
              0x00,
              0x00,
              0x00,
              0x00,
            ),
          ),
        timeout = 10.seconds,
        needAuth = true,
      )

    return result.map {
      AppLogger.log(
        tag,
        "setTime: 设置完成",
      )
      Unit
    }
  }
}
