/*
 * Step outcome: either continue the pipeline, or finish after binding the carried local device.
 */
package com.dratanex.care.domain.repo

import localdevice.LocalDevice

sealed class PipelineStep {
    data object ContinuePipeline : PipelineStep()
    data class LocalBindAndFinish(val localDevice: LocalDevice) : PipelineStep()
}
