/*
 * Dispatches work to four places: a fixed pool for general tasks, a pool that orders queued tasks
 * by priority, a ThreadSingleExecutor for sequence work, and the main thread through a Handler.
 * execute and executeSequence wrap runnables in RunnableAdapter, so runnables and callables share
 * the callable path. The executeMain variants run the work off the main thread and then post the
 * result to a Callback on the main thread, or null if the work failed.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.os.Handler
import android.os.Looper
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadManager {

    private val defaultExecutor: ExecutorService
    /**
     * The PriorityBlockingQueue is unbounded, so with equal core and maximum sizes the pool never
     * grows past coreNumber, and extra tasks wait in priority order. A keep-alive of
     * Long.MAX_VALUE nanoseconds means idle threads effectively never time out.
     */
    private val priorityExecutor: ThreadPoolExecutor
    private val sequenceExecutor = ThreadSingleExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {

        val defaultThreadFactory = object : ThreadFactory {
            private val threadCounter = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "Thread-def#" + threadCounter.getAndIncrement())
            }
        }
        val priorityThreadFactory = object : ThreadFactory {
            private val threadCounter = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "Thread-pri#" + threadCounter.getAndIncrement())
            }
        }
        val coreNumber = Runtime.getRuntime().availableProcessors()
        IoTLogger.d("ThreadManager","coreNumber:" + coreNumber)
        // Twice the core count, so 4 cores give 8 threads, and further tasks queue without a
        // limit.
        defaultExecutor = Executors.newFixedThreadPool(coreNumber shl 1, defaultThreadFactory)
        priorityExecutor = ThreadPoolExecutor(
            coreNumber,
            coreNumber,
            Long.MAX_VALUE,
            TimeUnit.NANOSECONDS,
            PriorityBlockingQueue(),
            priorityThreadFactory
        )
    }

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        mainHandler.post(r)
    }

    @JvmStatic
    fun runOnUiThreadDelay(r: Runnable, delyTime: Long) {
        mainHandler.postDelayed(r, delyTime)
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        // The runnable is wrapped with a null result so it goes through submit, and the returned
        // Future is discarded.
        execute(ThreadSingleExecutor.RunnableAdapter<Void?>(runnable, null))
    }

    fun executePriority(runnable: Runnable?, priority: Int) {
        // This uses execute rather than submit, because the queue needs Comparable elements and
        // submit would wrap the task in a FutureTask, which is not Comparable.
        priorityExecutor.execute(PriorityRunnable(runnable, priority))
    }

    @JvmStatic
    fun executeSequence(runnable: Runnable) {
        executeSequence(ThreadSingleExecutor.RunnableAdapter<Void?>(runnable, null))
    }


    fun <T> execute(callable: Callable<T>): Future<T?> {
        return defaultExecutor.submit(callable)
    }

    fun <T> executeSequence(callable: Callable<T>): Future<T?> {
        return sequenceExecutor.execute(callable)
    }

    fun <T> executeMain(callable: Callable<T>?, callback: Callback<T>?) {
        execute(MainThreadCallbackTask(callable, callback))
    }

    fun executeMain(runnable: Runnable?, callback: Callback<Void>?) {
        execute(MainThreadCallbackTask(runnable, callback))
    }

    fun <T> executeSequenceMain(callable: Callable<T>?, callback: Callback<T>?) {
        executeSequence(MainThreadCallbackTask(callable, callback))
    }

    fun executeSequenceMain(runnable: Runnable?, callback: Callback<Void>?) {
        executeSequence(MainThreadCallbackTask(runnable, callback))
    }

    fun isMainThread(): Boolean {
        // A thread without a Looper gets null from myLooper, so the check is false there.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    private class PriorityRunnable(task: Runnable?, priority: Int) : Runnable,
        Comparable<PriorityRunnable> {
        private val task: Runnable?
        private val priority: Int

        init {
            this.task = task
            this.priority = priority
        }

        override fun run() {
            task?.run()
        }

        // Higher priority values are ordered first in the queue.
        override fun compareTo(o: PriorityRunnable): Int {
            // Ordering only matters while tasks wait: with priorities 5 and 1 queued, the task
            // with 5 runs first. Ties have no set order.
            return if (priority < o.priority) 1 else if (priority > o.priority) -1 else 0
        }
    }

    private class MainThreadCallbackTask<T> : ThreadSingleExecutor.RunnableAdapter<T> {
        private val callback: Callback<T>?

        constructor(runnable: Runnable?, callback: Callback<T>?) : super(runnable, null as T?) {
            this.callback = callback
        }

        constructor(callable: Callable<T>?, callback: Callback<T>?) : super(callable) {
            this.callback = callback
        }

        @Throws(Exception::class)
        override fun call(): T? {
            val result: T?
            try {
                result = super.call()
            } catch (throwable: Throwable) {
                // The callback receives the same null as a runnable's result, so it can't tell a
                // failure from a null result.
                mainHandler.post { deliverResult(this, null) }
                throw throwable
            }
            mainHandler.post { deliverResult(this, result) }
            return result
        }

        companion object {
            /**
             * The callback takes a nullable result, as a runnable or a failure gives null. With no
             * callback, the result reaches only the Future.
             */
            fun <T> deliverResult(task: MainThreadCallbackTask<T>, result: T?) {
                if (null != task.callback) {
                    task.callback.callback(result)
                }
            }
        }
    }

    /**
     * 任务回调
     */
    interface Callback<T> {
        fun callback(result: T?)
    }
}
