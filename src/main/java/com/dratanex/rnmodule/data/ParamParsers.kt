/*
 * Turns the ReadableMap arguments that arrive over the React Native bridge into typed parameter
 * objects for navigation, files, OTA, AI chat, logging, USB, Bluetooth, permissions, case
 * features, sharing and startup props. The private helpers check hasKey and isNull before reading,
 * so a missing or null key becomes a Kotlin null instead of a bridge read on an absent value. Each
 * public converter then either passes that null on or picks a fixed default with the elvis
 * operator. Converters declared on ReadableMap? also accept a null map and then return an object
 * whose fields are all null.
 */
package com.dratanex.rnmodule.data

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

// ========== 辅助函数 ==========

/**
 * 从 ReadableMap 按 key 安全取 Int；缺失或 null 时返回 null。
 */
private fun ReadableMap.getIntOrNull(key: String): Int? =
    if (hasKey(key) && !isNull(key)) getInt(key) else null

/**
 * Same guard as the Int helper; needed because getDouble yields a primitive and has no way to
 * report absence.
 */
private fun ReadableMap.getDoubleOrNull(key: String): Double? =
    if (hasKey(key) && !isNull(key)) getDouble(key) else null

/**
 * A missing or null flag returns null, so callers can tell "not sent" apart from an explicit
 * false.
 */
private fun ReadableMap.getBooleanOrNull(key: String): Boolean? =
    if (hasKey(key) && !isNull(key)) getBoolean(key) else null

/**
 * The guarded read keeps absent and null keys both mapping to null before any elvis default is
 * applied.
 */
private fun ReadableMap.getStringOrNull(key: String): String? =
    if (hasKey(key) && !isNull(key)) getString(key) else null

/**
 * 从 ReadableArray 转 List<String>。用于 requestMultiplePermissions 的 types。
 */
private fun ReadableArray.toStringList(): List<String> = (0 until size()).mapNotNull { i -> getString(i) }

/** 从 ReadableMap 取 deviceSn；兼容 productSerialNo 与 productInternalCode */
private fun ReadableMap.getProductSerialNoOrNull(): String? =
    getStringOrNull("productSerialNo") ?: getStringOrNull("productInternalCode")

/**
 * 从 ReadableMap 取子 ReadableMap；缺失或 null 时返回 null。
 */
private fun ReadableMap.getMapOrNull(key: String): ReadableMap? =
    if (hasKey(key) && !isNull(key)) getMap(key) else null

/**
 * 从 ReadableMap 取 Array；缺失或 null 时返回 null。
 */
private fun ReadableMap.getArrayOrNull(key: String): ReadableArray? =
    if (hasKey(key) && !isNull(key)) getArray(key) else null

// ========== Navigation ==========

fun ReadableMap.toNavigationParams(): NavigationParams<ReadableMap> = NavigationParams(
    pageType = getString("pageType") ?: "",
    data = getMap("data")
)

// ========== File ==========

fun ReadableMap.toDeleteFileParams(): DeleteFileParams = DeleteFileParams(
    filePath = getString("filePath") ?: ""
)

// ========== OTA ==========

fun ReadableMap.toOtaCheckParams(): OtaCheckParams = OtaCheckParams(
    currentVersion = getString("currentVersion") ?: "",
    deviceModel = getString("deviceModel") ?: "",
    locale = getStringOrNull("locale")
)

/**
 * The download URL falls back to an empty string, while md5 stays null when absent, so "no
 * checksum sent" differs from an empty checksum.
 */
fun ReadableMap.toOtaDownloadParams(): OtaDownloadParams = OtaDownloadParams(
    downloadUrl = getString("downloadUrl") ?: "",
    md5 = getStringOrNull("md5")
)

/**
 * Only md5 and otaType get defaults ("" and 0); the file path and Bluetooth name stay null when
 * not sent.
 */
fun ReadableMap.toOtaStartParams(): OtaStartParams = OtaStartParams(
    md5 = getString("md5") ?: "",
    filePath = getStringOrNull("filePath"),
    deviceBluetoothName = getStringOrNull("deviceBluetoothName"),
    otaType = getIntOrNull("otaType") ?: 0
)

/**
 * With a null map both identifiers are null, so callers must handle a release request that carries
 * neither MAC address nor device id.
 */
fun ReadableMap?.toOtaReleaseParams(): OtaReleaseParams = OtaReleaseParams(
    macAddress = this?.getStringOrNull("macAddress"),
    deviceId = this?.getStringOrNull("deviceId")
)

// ========== AI Chat ==========

fun ReadableMap.toAiInitParams(): AiInitParams = AiInitParams(
    type = getIntOrNull("type") ?: 0,
    deviceUid = getString("deviceUid") ?: "",
    timeout = getIntOrNull("timeout") ?: 5000
)

/**
 * Both integer selectors default to 0 when missing; the language pair from/to stays nullable here,
 * unlike in the translate converter.
 */
fun ReadableMap.toAiStartRecordingParams(): AiStartRecordingParams = AiStartRecordingParams(
    recordingType = getIntOrNull("recordingType") ?: 0,
    type = getIntOrNull("type") ?: 0,
    from = getStringOrNull("from"),
    to = getStringOrNull("to")
)

/**
 * Reads the same two selectors as the start converter, with the same 0 defaults, so a start and
 * stop built from the same map match.
 */
fun ReadableMap.toAiStopRecordingParams(): AiStopRecordingParams = AiStopRecordingParams(
    recordingType = getIntOrNull("recordingType") ?: 0,
    type = getIntOrNull("type") ?: 0
)

/**
 * A missing text yields an empty string rather than null.
 */
fun ReadableMap.toAiSummaryParams(): AiSummaryParams = AiSummaryParams(
    text = getString("text") ?: ""
)

/**
 * All three fields fall back to empty strings, so a request missing from or to still produces a
 * value object.
 */
fun ReadableMap.toAiTranslateParams(): AiTranslateParams = AiTranslateParams(
    text = getString("text") ?: "",
    from = getString("from") ?: "",
    to = getString("to") ?: ""
)

/**
 * The wallpaper string may be null while wallpaperID always has a value, 0 when absent.
 */
fun ReadableMap.toCaseSetWallpaperParams(): CaseSetWallpaperParams = CaseSetWallpaperParams(
    wallpaper = getStringOrNull("wallpaper"),
    wallpaperID = getIntOrNull("wallpaperID") ?: 0
)

// ========== Log ==========

fun ReadableMap.toLogParams(): LogParams = LogParams(
    type = getString("type") ?: "info",
    message = getString("message") ?: ""
)

// ========== UsbDeviceModule ==========

fun ReadableMap.toUsbConnectParams(): UsbConnectParams {
    // The timeout is left null rather than defaulted, so the consumer decides the wait time when
    // JS sends none.
    return UsbConnectParams(
        deviceUniqueCode = getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = getStringOrNull(RNMapperKey.DEVICE_TYPE),
        timeout = getIntOrNull(RNMapperKey.TIME_OUT)
    )
}

/**
 * productInternalCode is filled by the serial-number fallback: with productSerialNo "A" and
 * productInternalCode "B" the result is "A"; with only "B" present it is "B".
 */
fun ReadableMap?.toUsbDisconnectParams(): UsbDisconnectParams {
    return UsbDisconnectParams(
        deviceUniqueCode = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productInternalCode = this?.getProductSerialNoOrNull()
    )
}

/**
 * Same three lookups and fallback as the disconnect converter, so status and disconnect requests
 * identify a device the same way.
 */
fun ReadableMap?.toUsbGetStatusParams(): UsbGetStatusParams {
    return UsbGetStatusParams(
        deviceUniqueCode = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productInternalCode = this?.getProductSerialNoOrNull()
    )
}

/**
 * The payload is read from the shared DATA key as a string and passed on without any conversion.
 */
fun ReadableMap?.toUsbHexDataParams(): UsbHexDataParams {
    return UsbHexDataParams(
        deviceUniqueCode = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        data = this?.getStringOrNull(RNMapperKey.DATA)
    )
}

/**
 * deviceColor uses a literal key, while the serial number goes through the
 * productSerialNo-then-productInternalCode fallback.
 */
fun ReadableMap?.toUsbSyncDeviceColorParams(): UsbSyncDeviceColorParams {
    return UsbSyncDeviceColorParams(
        deviceUniqueCode = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        deviceColor = this?.getStringOrNull("deviceColor"),
        productSerialNo = this?.getProductSerialNoOrNull()
    )
}

// ========== BluetoothModule ==========

fun ReadableMap.toBtConnectParams(): BtConnectParams {
    // The MAC address is taken from the DEVICE_UNIQUE_CODE key, the same key the USB converters
    // use for their unique code.
    return BtConnectParams(
        macAddress = getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        deviceType = getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productSN = getStringOrNull(RNMapperKey.PRODUCT_SN),
        timeout = getIntOrNull(RNMapperKey.TIME_OUT)
    )
}

/**
 * Unlike the other Bluetooth converters, this one reads the address from the MAC_ADDRESS key, not
 * DEVICE_UNIQUE_CODE.
 */
fun ReadableMap?.toBtCheckDevNear(): BtCheckDevNearParams {
    return BtCheckDevNearParams(
        timeout = this?.getIntOrNull(RNMapperKey.TIME_OUT),
        macAddress = this?.getStringOrNull(RNMapperKey.MAC_ADDRESS)
    )
}

/**
 * The device type lands in a field named devicesType; the address again comes from
 * DEVICE_UNIQUE_CODE.
 */
fun ReadableMap?.toBtDisconnectParams(): BtDisconnectParams {
    return BtDisconnectParams(
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        devicesType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE)
    )
}

/**
 * Identical lookups to the disconnect converter, so the same JS map can drive both calls.
 */
fun ReadableMap?.toBtUnpairParams(): BtUnpairParams {
    return BtUnpairParams(
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        devicesType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE)
    )
}

/**
 * deviceType, productSN and the DEVICE_UNIQUE_CODE address are each independently nullable.
 */
fun ReadableMap?.toBtGetStatusParams(): BtGetStatusParams {
    return BtGetStatusParams(
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productSN = this?.getStringOrNull(RNMapperKey.PRODUCT_SN),
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE)
    )
}

/**
 * Uses the same three lookups as the status converter.
 */
fun ReadableMap?.toBtGetMtuParams(): BtGetMtuParams {
    return BtGetMtuParams(
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productSN = this?.getStringOrNull(RNMapperKey.PRODUCT_SN),
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE)
    )
}

/**
 * The MTU is read as an integer from the DATA key, which the hex-data converter reads as a string,
 * so JS must send a number here.
 */
fun ReadableMap?.toBtSetMtuParams(): BtSetMtuParams {
    return BtSetMtuParams(
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productSN = this?.getStringOrNull(RNMapperKey.PRODUCT_SN),
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        mtu = this?.getIntOrNull(RNMapperKey.DATA)
    )
}

/**
 * The payload comes from the DATA key as a string; a null map gives null for every field including
 * the data.
 */
fun ReadableMap?.toBtHexDataParams(): BtHexDataParams {
    return BtHexDataParams(
        deviceType = this?.getStringOrNull(RNMapperKey.DEVICE_TYPE),
        productSN = this?.getStringOrNull(RNMapperKey.PRODUCT_SN),
        macAddress = this?.getStringOrNull(RNMapperKey.DEVICE_UNIQUE_CODE),
        data = this?.getStringOrNull(RNMapperKey.DATA)
    )
}

// ========== CasePermissionModule ==========

fun ReadableMap.toCheckPermissionParams(): CheckPermissionParams = CheckPermissionParams(
    type = getString("type") ?: ""
)

/**
 * A missing permission type becomes an empty string, matching the check converter.
 */
fun ReadableMap.toRequestPermissionParams(): RequestPermissionParams = RequestPermissionParams(
    type = getString("type") ?: ""
)

/**
 * A missing or null types array becomes an empty list, and toStringList drops any element read
 * back as null, so ["camera", null, "mic"] yields two entries.
 */
fun ReadableMap.toRequestMultiplePermissionsParams(): RequestMultiplePermissionsParams {
    val types = getArrayOrNull("types")?.toStringList() ?: emptyList()
    val rationale = getStringOrNull("rationale")
    return RequestMultiplePermissionsParams(types = types, rationale = rationale)
}

/**
 * When type is absent the settings target defaults to "general".
 */
fun ReadableMap.toOpenSystemSettingsParams(): OpenSystemSettingsParams {
    val type = getString("type") ?: "general"
    return OpenSystemSettingsParams(type = type)
}

/**
 * The box MAC address falls back to an empty string and the connect type to 0.
 */
fun ReadableMap.toCaseConnectParams(): CaseConnectParams = CaseConnectParams(
    boxMacAddress = getString("boxMacAddress") ?: "",
    type = getIntOrNull("type") ?: 0
)

/**
 * Reads a literal deviceUniqueCode key plus the serial-number fallback; a null map gives two
 * nulls.
 */
fun ReadableMap?.toDeleteDeviceParams(): DeleteDeviceParams = DeleteDeviceParams(
    deviceUniqueCode = this?.getStringOrNull("deviceUniqueCode"),
    productSerialNo = this?.getProductSerialNoOrNull()
)

/**
 * Same identifier pair as the delete converter.
 */
fun ReadableMap?.toResetDeviceFactoryParams(): ResetDeviceFactoryParams = ResetDeviceFactoryParams(
    deviceUniqueCode = this?.getStringOrNull("deviceUniqueCode"),
    productSerialNo = this?.getProductSerialNoOrNull()
)

/**
 * The new name defaults to an empty string, while both identifiers stay nullable.
 */
fun ReadableMap.toRenameParams(): RenameParams = RenameParams(
    name = getString("name") ?: "",
    deviceUniqueCode = getStringOrNull("deviceUniqueCode"),
    productSerialNo = getProductSerialNoOrNull()
)

/**
 * A missing version becomes an empty string.
 */
fun ReadableMap.toCaseCheckUpdateParams(): CaseCheckUpdateParams = CaseCheckUpdateParams(
    currentVersion = getString("currentVersion") ?: ""
)
/**
 * URL and version fall back to empty strings; md5 stays null when not sent.
 */
fun ReadableMap.toCaseDownloadParams(): CaseDownloadParams = CaseDownloadParams(
    downloadUrl = getString("downloadUrl") ?: "",
    version = getString("version") ?: "",
    md5 = getStringOrNull("md5")
)
/**
 * Both the path and the checksum default to empty strings, so neither is ever null.
 */
fun ReadableMap.toCaseStartUpgradeParams(): CaseStartUpgradeParams = CaseStartUpgradeParams(
    filePath = getString("filePath") ?: "",
    md5 = getString("md5") ?: ""
)

/**
 * A missing feature name becomes an empty string.
 */
fun ReadableMap.toCaseCheckFeatureSupportParams(): CaseCheckFeatureSupportParams = CaseCheckFeatureSupportParams(
    feature = getString("feature") ?: ""
)
/**
 * All three image constraints stay null when absent; quality is read as a double, so fractional
 * values keep their precision.
 */
fun ReadableMap?.toCaseChooseImageParams(): CaseChooseImageParams = CaseChooseImageParams(
    width = this?.getIntOrNull("width"),
    height = this?.getIntOrNull("height"),
    quality = this?.getDoubleOrNull("quality")
)

/**
 * With no color sent the lyric color defaults to the string "#FFFFFF".
 */
fun ReadableMap.toCaseSetLyricColorParams(): CaseSetLyricColorParams = CaseSetLyricColorParams(
    color = getString("color") ?: "#FFFFFF"
)

/**
 * A missing mode falls back to 0.
 */
fun ReadableMap.toCaseSetRemoteControlModeParams(): CaseSetRemoteControlModeParams = CaseSetRemoteControlModeParams(
    mode = getIntOrNull("mode") ?: 0
)
/**
 * A missing preset falls back to 0.
 */
fun ReadableMap.toCaseSetRemoteControlPresetParams(): CaseSetRemoteControlPresetParams = CaseSetRemoteControlPresetParams(
    preset = getIntOrNull("preset") ?: 0
)

/**
 * Missing text becomes an empty string.
 */
fun ReadableMap.toShareTextParams(): ShareTextParams = ShareTextParams(
    text = getString("text") ?: ""
)
/**
 * Both name and path default to empty strings.
 */
fun ReadableMap.toShareFileParams(): ShareFileParams = ShareFileParams(
    fileName = getString("fileName") ?: "",
    filePath = getString("filePath") ?: ""
)
/**
 * Both name and text default to empty strings.
 */
fun ReadableMap.toShareTextAsFileParams(): ShareTextAsFileParams = ShareTextAsFileParams(
    fileName = getString("fileName") ?: "",
    text = getString("text") ?: ""
)
/**
 * All three strings default to empty, so a partially filled map still builds a value.
 */
fun ReadableMap.toShareAudioWithTextParams(): ShareAudioWithTextParams = ShareAudioWithTextParams(
    name = getString("name") ?: "",
    sourceFilePath = getString("sourceFilePath") ?: "",
    text = getString("text") ?: ""
)

/**
 * deviceName defaults to an empty string; deviceId stays null when absent.
 */
fun ReadableMap.toGetInstructionsParams(): GetInstructionsParams = GetInstructionsParams(
    deviceName = getString("deviceName") ?: "",
    deviceId = getStringOrNull("deviceId")
)

/**
 * deviceInfo and userInfo are built only when their sub-maps exist, otherwise they are null.
 * Inside userInfo, debug and isGuest default to false and language to "zh-CN".
 */
fun ReadableMap?.toNativeInitialProps(): NativeInitialPropsData = NativeInitialPropsData(
    deviceInfo = this?.getMapOrNull("deviceInfo")?.let { deviceMap ->
        val boxInfoMap = deviceMap.getMapOrNull("boxInfo")
        // deviceUniqueCode is filled from the deviceBluetoothName key. BoxInfo is always created,
        // with a null MAC when the boxInfo sub-map is missing, and bleConnectState is decoded by
        // BluetoothConnectionState.fromInt from a possibly null Int.
        DeviceInitInfoData(
            deviceUniqueCode = deviceMap.getString("deviceBluetoothName") ?: "",
            deviceId = deviceMap.getStringOrNull("deviceId"),
            boxInfo = BoxInfo(
                macAddress = boxInfoMap?.getStringOrNull("macAddress")
            ),
            bleConnectState = BluetoothConnectionState.fromInt(deviceMap.getIntOrNull("bleConnectState")),
            // btConnectState：1 连接中，2 已连接，其余视为断开
            btConnectState = when (deviceMap.getIntOrNull("btConnectState")) {
                0 -> BluetoothConnectionState.DISCONNECTED
                1 -> BluetoothConnectionState.CONNECTING
                2 -> BluetoothConnectionState.CONNECTED
                else -> BluetoothConnectionState.DISCONNECTED
            },
            deviceCustomName = deviceMap.getStringOrNull("deviceCustomName"),
            productImageUrl = deviceMap.getStringOrNull("productImageUrl")
        )
    },
    userInfo = this?.getMapOrNull("userInfo")?.let { userMap ->
        UserInitInfoData(
            debug = userMap.getBooleanOrNull("debug") ?: false,
            isGuest = userMap.getBooleanOrNull("isGuest") ?: false,
            userId = userMap.getStringOrNull("userId"),
            language = userMap.getString("language") ?: "zh-CN",
            theme = userMap.getStringOrNull("theme")
        )
    }
)

/**
 * width and height are read with getInt and no null guard, so both keys must be present;
 * rotateDegree defaults to -90 and outputFormat to "png".
 */
fun ReadableMap.toImagePickerData(): NaviImagePickerData = NaviImagePickerData(
    width = getInt("width"),
    height = getInt("height"),
    rotateDegree = getIntOrNull("rotateDegree") ?: -90,
    outputFormat = getStringOrNull("outputFormat") ?: "png"
)

/**
 * The sn field is filled from the deviceId key, with an empty string when it is absent.
 */
fun ReadableMap.toWifiConfigData(): NaviWifiConfigData = NaviWifiConfigData(
    sn = getString("deviceId") ?: ""
)

/**
 * All three fields are optional and stay null when their keys are missing or null.
 */
fun ReadableMap.toUpdateDeviceInfoParams(): UpdateDeviceInfoParams = UpdateDeviceInfoParams(
    boxMac = getStringOrNull("boxMac"),
    firmware = getStringOrNull("firmware"),
    model = getStringOrNull("model")
)
