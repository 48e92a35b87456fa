package com.dratanex.iot.connect.viewModel

import app.ui.theme.ToastTheme
import com.dratanex.care.domain.model.ExceptionRecord
import com.dratanex.iot.connect.manager.PowerBankBleManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The PB610 log record page: the device's exception history read over BLE through the
 * session-scoped [PowerBankBleManager].
 */
class PB610DeviceLogRecodeViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceMac: String,
) : PB610BaseViewModel() {

    /** The product line's toast look comes from PB610UseCase, which is not in the build: the page keeps its default. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()

    val connectionStateFlow: Flow<Boolean> = powerBankBleManager.connectionStateFlow(deviceMac)

    private val exceptionHistory = MutableSharedFlow<PB610LogRecordUiState>(replay = 1)

    /** The last history read (kept for a recreated screen). */
    val exceptionHistoryFlow: Flow<PB610LogRecordUiState> = exceptionHistory

    /** Throws when the device is not connected. */
    suspend fun checkConnected() {
        check(powerBankBleManager.checkConnected(deviceMac)) { "device not connected" }
    }

    /**
     * Reads the whole history from page [page] on (summary, then pages of 10, deduplicated, newest
     * first: PowerBankCommandService.fetchAllExceptionHistory, which always starts at the first page).
     */
    suspend fun getExceptionHistory(page: Byte) {
        val items = powerBankBleManager.getSession(deviceMac)?.fetchAllExceptionHistory()?.historyItems.orEmpty()
        val records = items.map { ExceptionRecord(it.timestamp, it.bitIndex, it.value) }
        exceptionHistory.emit(PB610LogRecordUiState(records, records.isEmpty()))
    }
}
