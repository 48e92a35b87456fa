/*
 * Runs one schema-defined command against the connected device and returns its parsed result. It
 * checks that the device is available and that a protocol context exists, then looks the command
 * up by name. Depending on the schema's requestMode, it builds a query frame from fields or a
 * write frame from payload. It then sends the frame, waits up to timeout ms for a reply and parses
 * it into a CommandResult. Each failure is thrown as a USBProtocolCommandException with its own
 * error code, and a systemAlert reply also becomes an exception. Replies of type status_code are
 * returned without being passed to reportCommandResult.
 */
package com.dratanex.device.usb

import command.mapper.toDomainResult
import com.dratanex.care.domain.model.CommandResult
import logging.AppLogger

/**
 * [USBDeviceManager.executeSchemaCommandByName] 实现体的内部处理器。
 *
 * 按 cmdName 在 Schema 注册表找命令 → 根据 requestMode 选择 Query/Write 帧构建
 * → 发送并等待响应帧 → 解析为 [CommandResult] 返回。设备返回 systemAlert 时抛出
 * DEVICE_ALERT 异常；status_code 类响应不写入物模型。
 */
internal class ExecuteSchemaCommandByName(
    private val manager: USBDeviceManager,
    private val cmdName: String,
    private val fields: List<String>,
    private val payload: Map<String, Any>,
    private val timeout: Long,
) {

    suspend fun execute(): CommandResult {
        if (!manager.isAvailable()) throw USBProtocolCommandException(USBProtocolCommandError.DISCONNECTED, "USB 设备未连接")
        val ctx = manager.getProtocolContext() ?: throw USBProtocolCommandException(USBProtocolCommandError.SCHEMA_NOT_FOUND, "协议 Schema 未初始化")
        val schema = ctx.schemaManager.getCommandSchemaByName(cmdName) ?: throw USBProtocolCommandException(USBProtocolCommandError.SCHEMA_NOT_FOUND, "命令 $cmdName 未在 Schema 中注册")
        // Only tlv_query and tlv_write are accepted: query frames use fields and ignore payload,
        // while write frames use payload and ignore fields.
        val frame: ByteArray = when (schema.requestMode) {
            "tlv_query" -> ctx.commandBuilder.buildQueryFrame(cmdName, fields)
            "tlv_write" -> {
                // Write mode needs a non-empty payload, and this is checked before any frame is
                // built or sent.
                if (payload.isEmpty()) throw USBProtocolCommandException(USBProtocolCommandError.PARAM_ERROR, "写入命令 $cmdName 需要 payload/params/properties 参数")
                ctx.commandBuilder.buildWriteFrame(cmdName, payload, null)
            }
            else -> throw USBProtocolCommandException(USBProtocolCommandError.PARAM_ERROR, "不支持的 requestMode: ${schema.requestMode}")
        }
        AppLogger.d("USBDeviceManager", "executeSchemaCommandByName($cmdName): requestMode=${schema.requestMode}, frameSize=${frame.size}")
        // A null reply from sendPowerBankFrameAndReceive is reported as TIMEOUT, and the message
        // includes the timeout used.
        val rawResponse = manager.sendPowerBankFrameAndReceive(frame, timeout) ?: throw USBProtocolCommandException(USBProtocolCommandError.TIMEOUT, "设备响应超时 (${timeout}ms)")
        val parsed = ctx.responseParser.parsePacket(rawResponse, isNotify = false) ?: throw USBProtocolCommandException(USBProtocolCommandError.PARSE_ERROR, "协议响应解析失败")
        val result = parsed.toDomainResult()
        if (result.cmdName == "systemAlert") {
            // If eventType or sourceCmd is missing from the alert, the values fall back to
            // unknown, an empty enum name, and the requested cmdName.
            val eventType = result.data["eventType"]?.display ?: "unknown"
            val eventTypeEnum = result.data["eventType"]?.enumName ?: ""
            val sourceCmd = result.data["sourceCmd"]?.display ?: cmdName
            AppLogger.w("USBDeviceManager", "executeSchemaCommandByName($cmdName): 设备返回 systemAlert, eventType=$eventTypeEnum($eventType), sourceCmd=$sourceCmd", null)
            throw USBProtocolCommandException(USBProtocolCommandError.DEVICE_ALERT, "设备告警: $eventType (来源: $sourceCmd)", result.cmd)
        }
        if (schema.responseValueType == "status_code") {
            AppLogger.d("USBDeviceManager", "executeSchemaCommandByName($cmdName): status_code response, skip thing-model ingest")
            return result
        }
        manager.reportCommandResult(result)
        return result
    }
}
