/*
 * Filters the server's command results so that only cmd values 0x01, 0x02, 0x06 and 0x08 reach the
 * pipeline's publishResult. Every result is logged with the masked device id, and any other cmd is
 * logged as skipped.
 */
package com.dratanex.iot.connect.manager

import com.dratanex.care.domain.model.CommandResult
import formatting.BytesFormatter
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

private const val TAG = "PowerBankProtocolPipeline"

internal class PipelineCommandEmitter(
    private val session: PowerBankProtocolPipeline,
) : FlowCollector<CommandResult> {
    override suspend fun emit(result: CommandResult) {
        AppLogger.debug(
            TAG,
            "[${BytesFormatter.mask(session.deviceId)}] commandResultFlow: cmd=${result.cmd}, cmdName=${result.cmdName}, fields=${result.fieldList.size}"
        )

        // Matching is on exact strings, so a cmd written in another form, such as 0x1, goes to the
        // skip branch.
        when (result.cmd) {
            "0x01", "0x02", "0x06", "0x08" -> {
                session.publishResult(result)
            }
            else -> {
                AppLogger.debug(TAG, "[${BytesFormatter.mask(session.deviceId)}] commandResultFlow: skip cmd=${result.cmd}")
            }
        }
    }
}
