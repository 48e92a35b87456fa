/*
 * Suspends while rendering every detail UI state from the view model onto this activity.
 */
package com.dratanex.iot.connect.ui.dev

internal suspend fun PB610DetailActivity.collectDetailUi() {
    viewModel.detailUiFlow.collect(DetailUiCollector(this))
}
