/*
 * Bundles summary items and history entries with their total record and page counts.
 */
package com.dratanex.care.domain.model

data class ExceptionHistoryResult(
    val summary: List<ExceptionSummaryItem>,
    val totalRecordCount: Int,
    val historyItems: List<ExceptionHistoryItem>,
    val totalPages: Int
): BaseBean
