/*
 * Keeps one dialog manager per FragmentManager in a weakly held registry and runs dialog requests
 * one at a time on the main dispatcher. The current request's flow is collected by the single
 * collectionJob. States matching isDismissed are re-emitted to the tag's shared flow. A state
 * matching dismissCondition clears the current request and starts the highest-priority queued one.
 * pendingDismissTag makes one state of that tag be skipped, and reset or closeAllAndClear tear the
 * manager down by cancelling its supervisor.
 */
package com.dratanex.uikit.dialog

import android.os.Looper
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * 统一的 Dialog 优先级管理器
 * 每个宿主对应一个实例，通过 getOrCreate 获取
 */
internal class DialogPriorityManager {
    
    companion object {
        /**
         * Keys are weak in the WeakHashMap and values are WeakReference, so the registry keeps
         * neither a host nor its manager alive; the code here reads it under
         * synchronized(managers).
         */
        private val managers = java.util.WeakHashMap<Any, java.lang.ref.WeakReference<DialogPriorityManager>>()
        
        /**
         * 释放管理器持有的全部状态并取消其协程
         */
        fun reset(manager: DialogPriorityManager) {
            manager.collectionJob?.cancel()
            manager.collectionJob = null
            manager.currentRequest = null
            manager.requestQueue.clear()
            manager.pendingDismissTag = null
            manager.tagFlows.clear()
            synchronized(manager.activeTags) {
                manager.activeTags.clear()
            }
            // Cancelling the supervisor cancels every coroutine launched on scope, including
            // pending next-request launches and deferred runOnMain actions.
            manager.supervisorJob.cancel()
        }
        
        /**
         * 按宿主获取或创建管理器，同时清理引用已被回收的条目
         * @param key 宿主
         */
        fun getOrCreate(key: FragmentManager): DialogPriorityManager {
            synchronized(managers) {
                // Entries whose manager has been collected are pruned on every call, before the
                // lookup.
                val iterator = managers.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.value.get() == null) {
                        iterator.remove()
                    }
                }
                val reference = managers[key]
                val manager = reference?.get()
                // A missing or cleared reference yields a fresh manager registered under the key,
                // e.g. after closeAllAndClear removed the old one.
                return if (manager == null) {
                    DialogPriorityManager().also { newManager ->
                        managers[key] = WeakReference(newManager)
                    }
                } else {
                    manager
                }
            }
        }
    }
    
    private val supervisorJob = SupervisorJob()
    /**
     * Main.immediate runs launched work at once when already on the main thread; SupervisorJob
     * keeps one child's failure from cancelling its siblings.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + supervisorJob)
    
    // 访问时需对其加锁
    private val activeTags = mutableSetOf<String>()
    
    internal val requestQueue = mutableListOf<DialogRequest>()
    
    internal var currentRequest: DialogRequest? = null
    
    // dismiss 竞态保护
    internal var pendingDismissTag: String? = null
    
    // 用于注册监听者
    val tagFlows = ConcurrentHashMap<String, MutableSharedFlow<Any>>()
    
    // 当前收集请求的协程，同一时间只有一个
    internal var collectionJob: Job? = null
    
    /**
     * isDismissed selects states forwarded to tag listeners; dismissCondition selects states that
     * end this request and advance the queue.
     */
    class DialogRequest(
        val tag: String,
        val priority: Int,
        val flowFactory: () -> Flow<Any>,
        val onDismiss: () -> Unit,
        val isDismissed: (Any) -> Boolean,
        val dismissCondition: (Any) -> Boolean,
    )
    
    // 已绑定的作用域，每个 Job 只注册一次解绑回调；访问时需对其加锁
    val boundJobs = mutableSetOf<Job>()

    /**
     * 作用域结束时解除其绑定
     */
    fun unbind(fragmentManager: FragmentManager, job: Job) {
        synchronized(boundJobs) { boundJobs.remove(job) }
    }

    /**
     * 提交弹框请求：同 tag 的旧请求被替换；优先级高于当前弹框时抢占（被抢占者回到队列），否则排队
     */
    fun enqueue(request: DialogRequest) = runOnMain(DialogTask(1, this, request))

    /**
     * 关闭正在显示的弹框并清空队列；之后 getOrCreate 返回新的管理器
     */
    fun closeAllAndClear() {
        // Captured before reset nulls currentRequest, so its onDismiss still runs afterwards.
        val current = currentRequest
        // Removing the entry by identity makes getOrCreate build a new manager for the same host.
        synchronized(managers) { managers.entries.removeAll { it.value.get() === this } }
        reset(this)
        current?.onDismiss?.invoke()
    }

    /**
     * 在主线程执行代码块
     */
    fun runOnMain(action: () -> Unit) {
        // If the Looper check throws, the action is treated as on-main and runs inline.
        val onMain = runCatching {
            Looper.myLooper() == Looper.getMainLooper()
        }.getOrDefault(true)
        if (onMain) {
            action()
        } else {
            // Off the main thread the action runs later and is dropped if the manager was reset
            // first.
            scope.launch { action() }
        }
    }
    
    internal fun startCollecting(request: DialogRequest) {
        // Starting a request cancels the previous collection, so only one flow is collected.
        collectionJob?.cancel()
        collectionJob = scope.launch {
            request.flowFactory().collect { 
                val state = it
                // A pending dismiss for this tag swallows exactly one state, which reaches neither
                // listeners nor the dismiss check.
                if (pendingDismissTag == request.tag) {
                    pendingDismissTag = null
                    return@collect
                }
                val targetTag = request.tag
                
                // 通知同 tag 的注册监听者
                if (request.isDismissed(state)) {
                    tagFlows[targetTag]?.emit(state)
                }
                
                // 仅确认 currentRequest 依旧是同一个 tag 再 dismiss
                if (request.dismissCondition(state)) {
                    // States from a request that is no longer current are ignored, so a preempted
                    // request cannot clear its successor.
                    if (currentRequest?.tag != targetTag) return@collect
                    currentRequest = null
                    collectionJob?.cancel()
                    tagFlows.remove(targetTag)
                    
                    // The next request starts in a new child of scope, not inside this
                    // just-cancelled collection.
                    scope.launch {
                        // Ties keep the earliest queued: priorities [2, 5, 5] pick the first 5.
                        val nextRequest = requestQueue.maxByOrNull { it.priority }
                        // An empty queue leaves currentRequest null until the next enqueue.
                        if (nextRequest != null) {
                            requestQueue.remove(nextRequest)
                            currentRequest = nextRequest
                            startCollecting(nextRequest)
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 让出一次执行后，若 pendingDismissTag 仍是该 tag 则将其清除
     */
    fun scheduleClearManagerDismissIfUnused(tag: String) {
        scope.launch {
            // The marker is cleared only if, after one yield, it still names this tag.
            yield()
            if (pendingDismissTag == tag) {
                pendingDismissTag = null
            }
        }
    }

}
