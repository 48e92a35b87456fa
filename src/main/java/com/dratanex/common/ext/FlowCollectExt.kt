package com.dratanex.common.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * flow到生命周期安全的收集
 *
 * 调用此函数后 当lifecycle 不处于Lifecycle.State.CREATED
 * 则会创建新的协程并且存储有新的值 不论lifecycle 是否处于RESUMED 都会向collector收集值 直到处于 Lifecycle.State.CREATED 则结束协程
 *
 * @receiver 需要在lifecycle生命周期管理的 Flow<T>
 * @param lifecycleOwner 管理收集的生命周期
 * @param areEquivalent distinctUntilChanged() 确定值如何变化
 * @param block 处理订阅到的消息
 *
 */
fun <T : Any?> Flow<T>.collectInLifecycle(
    lifecycleOwner : LifecycleOwner,
    context: CoroutineContext,
    areEquivalent : @JvmSuppressWildcards (T,T) ->Boolean = {old, new ->  old == new},
    block : suspend (T )->Unit
)  = lifecycleOwner.lifecycleScope.launchCoroutine(context){
    // Collects only while at least STARTED: cancelled on stop, restarted on the next start;
    // returns once destroyed.
    lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED){
        // Each restart builds a fresh distinctUntilChanged, so a value equal to the last one
        // before stopping is delivered again.
        this@collectInLifecycle.distinctUntilChanged(areEquivalent).collect(block)
    }
}

fun <T : Any?> Flow<T>.collectInLifecycle(
    lifecycleOwner : LifecycleOwner,
    areEquivalent : @JvmSuppressWildcards (T,T) ->Boolean = {old, new ->  old == new},
    block : suspend (T )->Unit
)  = collectInLifecycle(lifecycleOwner, EmptyCoroutineContext,areEquivalent, block)

fun <T : Any?> Flow<T>.collectEffectInLifecycle(
    lifecycleOwner : LifecycleOwner,
    block : suspend (T )->Unit
) {
    // The comparator is always false, so no value is dropped as a repeat.
    collectInLifecycle(lifecycleOwner, EmptyCoroutineContext,{old,new-> false}, block)
}

/**
 * Collects [flow] as state of this owner while it is at least STARTED: repeated equal values are
 * dropped; the returned Job stops the collection.
 */
fun <T : Any?> LifecycleOwner.collectStateInLifecycle(
    flow : Flow<T>,
    block : suspend (T )->Unit
) : Job = flow.collectInLifecycle(this, block = block)

/** Collects [flow] while this owner is at least STARTED, delivering every value (no repeat is dropped). */
fun <T : Any?> LifecycleOwner.collectEffectInLifecycle(
    flow : Flow<T>,
    block : suspend (T )->Unit
) : Job = flow.collectInLifecycle(this, EmptyCoroutineContext, { _, _ -> false }, block)

/** Collects [flow] while this owner is at least STARTED; repeated equal values are dropped. */
fun <T : Any?> LifecycleOwner.collectInLifecycle(
    flow : Flow<T>,
    block : suspend (T )->Unit
) : Job = flow.collectInLifecycle(this, block = block)

/** Collects [flow] while this owner is at least STARTED, skipping values whose [distinctBy] key did not change. */
fun <T : Any?> LifecycleOwner.collectInLifecycle(
    flow : Flow<T>,
    distinctBy : (T) -> Any?,
    block : suspend (T )->Unit
) : Job = flow.collectInLifecycle(this, { old, new -> distinctBy(old) == distinctBy(new) }, block)

/** Collects [flow] (nothing when it is null) while this owner is at least STARTED, every value delivered. */
fun <T : Any?> LifecycleOwner.collectFlow(flow: Flow<T>?, block: suspend (T) -> Unit): Job? =
    flow?.let { collectEffectInLifecycle(it, block) }
