/*
 * Reapplies the immersion bar with current theme colors each time the collaboration flag emits.
 */
package com.dratanex.iot.connect.ui.dev

import kotlinx.coroutines.flow.FlowCollector

class CollaborationCollector(private val activity: PB610DetailActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = with(activity) {
        applyImmersionBar(getDetailThemeColors(), value)
    }
}
