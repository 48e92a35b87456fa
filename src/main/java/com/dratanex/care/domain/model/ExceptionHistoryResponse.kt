/*
 * Models three reply kinds for exception history requests (statistics, records and clear), each
 * with a status byte that defaults to zero.
 */
package com.dratanex.care.domain.model

sealed class ExceptionHistoryResponse {
    abstract val status: Byte

    /**
     * Only a status of zero is success; any other byte, negative ones included, is failure.
     */
    fun isSuccess(): Boolean = status.toInt() == 0

    data class StatisticsResponse(
        override val status: Byte = 0,
        val statisticsList: List<ExceptionStatistics> = emptyList()
    ) : ExceptionHistoryResponse(), BaseBean

    data class HistoryResponse(
        override val status: Byte = 0,
        val recordList: List<ExceptionRecord> = emptyList()
    ) : ExceptionHistoryResponse(), BaseBean

    data class ClearResponse(
        override val status: Byte = 0
    ) : ExceptionHistoryResponse(), BaseBean
}
