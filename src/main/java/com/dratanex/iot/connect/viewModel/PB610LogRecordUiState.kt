/*
 * Holds exception records, whose entries may be null, plus an empty-view flag.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.ExceptionRecord

data class PB610LogRecordUiState(
    val records: List<ExceptionRecord?>,
    val showEmpty: Boolean
)
