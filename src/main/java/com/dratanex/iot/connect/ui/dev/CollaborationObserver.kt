/*
 * Routes each collaboration flag emission to a CollaborationCollector bound to this activity.
 */
package com.dratanex.iot.connect.ui.dev

suspend fun PB610DetailActivity.observeCollaboration() {
    viewModel.isCollaborationDeviceFlow.collect(CollaborationCollector(this))
}
