/*
 * Suspends collecting connection states, handing each to a DetailConnectionStateCollector bound to
 * this activity.
 */
package com.dratanex.iot.connect.ui.dev

/**
 * 观察连接状态变化
 */
suspend fun PB610DetailActivity.observeConnectionState() {
    viewModel.connectionStateFlow.collect(DetailConnectionStateCollector(this))
}
