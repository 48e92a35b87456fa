/*
 * Forwards server notifications to PipelineNotifyEmitter; a failed collection is not retried.
 */
package com.dratanex.iot.connect.manager

internal suspend fun collectNotifyResults(session: PowerBankProtocolPipeline) {
    session.server.notifyResultFlow.collect(PipelineNotifyEmitter(session))
}
