/*
 * Keeps a pipeline's command-result subscription alive: each collection hands results to a
 * PipelineCommandEmitter, and a failed collection is logged and started again until ten failures
 * have been counted.
 */
package com.dratanex.iot.connect.manager

import formatting.BytesFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import logging.AppLogger

private const val TAG = "PowerBankProtocolPipeline"

// Restarts collection after a failure, waiting 200 ms between attempts, up to maxRetries times.
internal suspend fun collectCommandResults(session: PowerBankProtocolPipeline) {
    val maxRetries = 10

    var retryCount = 0

    // If collect returns normally, the loop starts it again without counting a retry.
    while (retryCount < maxRetries) {
        try {
            session.server.commandResultFlow.collect(PipelineCommandEmitter(session))
        } catch (e: CancellationException) {
            AppLogger.debug(TAG, "[${BytesFormatter.mask(session.deviceId)}] commandResultFlow collect cancelled")

            // Rethrowing lets a cancelled job, such as one stopped by stop(), end the loop instead
            // of counting as a failure.
            throw e
        } catch (e: Exception) {
            retryCount++

            AppLogger.error(
                TAG,
                "[${BytesFormatter.mask(session.deviceId)}] commandResultFlow collect error($retryCount/$maxRetries): ${e.message}",
                null
            )

            delay(200L)
        }
    }
}
