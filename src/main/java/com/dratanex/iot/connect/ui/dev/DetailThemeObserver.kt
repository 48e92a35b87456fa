/*
 * Routes each detail theme emission to a DetailThemeCollector that restyles this activity.
 */
package com.dratanex.iot.connect.ui.dev

suspend fun PB610DetailActivity.observeDetailTheme() {
    viewModel.detailThemeFlow.collect(DetailThemeCollector(this))
}
