package com.dratanex.iot.connect.ui.dev

/**
 * 收集 UI 事件 Flow 更新
 */
internal suspend fun PB610DetailActivity.collectUiEvents() {
    // Events are handled in order; the next waits until emit returns.
    viewModel.uiEvent.collect(
        UiEventCollector(this@collectUiEvents)
    )
}
