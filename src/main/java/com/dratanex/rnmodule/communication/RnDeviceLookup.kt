package com.dratanex.rnmodule.communication

/**
 * RN 处理通信 bridge 前的设备解析顺序。
 *
 * 解析优先级：
 * 1. 若 [productSerialNo] 去除首尾空白后非空，按 `(deviceUniqueCode, 大写后的 productSerialNo)` 联合匹配，直接返回其结果。
 * 2. 否则按 `deviceUniqueCode` 匹配。
 * 3. 仍未找到时按 MAC 匹配。
 */
suspend fun <T> resolveRnDevice(
    deviceUniqueCode: String,
    productSerialNo: String?,
    findByIdentity: suspend (deviceUniqueCode: String, sn: String) -> T,
    findBySn: suspend (deviceUniqueCode: String) -> T,
    findByMac: suspend (deviceUniqueCode: String) -> T,
): T {
    // Blank serials count as absent; " ab1 " becomes "AB1".
    val normalizedSn = productSerialNo?.trim()?.takeIf { it.isNotEmpty() }?.uppercase()
    if (normalizedSn != null) {
        // A null result is returned as is, with no fallback to code or MAC lookup.
        return findByIdentity(deviceUniqueCode, normalizedSn)
    }
    return findBySn(deviceUniqueCode) ?: findByMac(deviceUniqueCode)
}
