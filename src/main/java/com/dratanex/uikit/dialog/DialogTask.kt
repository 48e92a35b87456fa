/*
 * Runs a deferred dialog action as a plain function. Type 0 dismisses a dialog fragment with the
 * given mode; any other type submits a request to the priority manager. A request first replaces
 * any queued or showing request with the same tag. It then becomes current if nothing is showing,
 * preempts a current request of lower priority, or waits in the queue.
 */
package com.dratanex.uikit.dialog

class DialogTask(private val type: Int, private val target: Any, private val argument: Any) : () -> Unit {

    override fun invoke() {
        when (type) {
            0 -> (target as BaseDialogFragment<*, *>).performDismiss(argument as BaseDialogFragment.DismissMode)
            else -> {
                val manager = target as DialogPriorityManager
                val request = argument as DialogPriorityManager.DialogRequest
                with(manager) {
                    // 先清理同 tag 请求
                    requestQueue.removeAll { it.tag == request.tag }
                    
                    val current = currentRequest
                    // A request already showing with the same tag is stopped and dismissed, so the
                    // new one replaces it instead of queuing behind itself.
                    if (current?.tag == request.tag) {
                        collectionJob?.cancel(null)
                        collectionJob = null
                        pendingDismissTag = null
                        current!!.onDismiss()
                        currentRequest = null
                    }
                    
                    val existing = currentRequest
                    if (existing == null) {
                        currentRequest = request
                        startCollecting(request)
                        return@with
                    }
                    
                    val existingTag = existing.tag
                    // Only strictly higher priority preempts. For example, with current priority
                    // 2, a new request of priority 2 is queued. A new request of priority 3
                    // dismisses the current one, puts it back in the queue and takes its place.
                    if (request.priority > existing.priority) {
                        collectionJob?.cancel(null)
                        collectionJob = null
                        pendingDismissTag = existingTag
                        existing.onDismiss()
                        scheduleClearManagerDismissIfUnused(existingTag)
                        requestQueue.add(existing)
                        currentRequest = request
                        startCollecting(request)
                    } else {
                        requestQueue.add(request)
                    }
                }
            }
        }
    }
}
