/*
 * Passes every notification from the server to the pipeline's publishResult without filtering by
 * cmd, after logging its cmd and name with the masked device id. publishResult still drops
 * unsuccessful or empty results.
 */
package com.dratanex.iot.connect.manager

import com.dratanex.care.domain.model.CommandResult
import formatting.BytesFormatter
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

private const val TAG = "PowerBankProtocolPipeline"

internal class PipelineNotifyEmitter(
    private val session: PowerBankProtocolPipeline,
) : FlowCollector<CommandResult> {
    override suspend fun emit(result: CommandResult) {
        AppLogger.debug(
            TAG,
            "[${BytesFormatter.mask(session.deviceId)}] notifyResultFlow: cmd=${result.cmd}, cmdName=${result.cmdName}"
        )

        session.publishResult(result)
    }
}
