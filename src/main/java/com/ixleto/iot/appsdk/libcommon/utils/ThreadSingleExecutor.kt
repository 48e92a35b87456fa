/*
 * Runs submitted tasks one at a time, in submission order, on one worker thread per instance.
 * Callables return a Future, while Runnables are wrapped in RunnableAdapter and run without one.
 * shutdown stops new work, waits up to five seconds, then forces a stop.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadSingleExecutor {

    companion object {
        /**
         * Shared by every instance, so names such as Thread-seq#1 and Thread-seq#2 stay distinct
         * across executors.
         */
        private val threadCounter = AtomicInteger(1)
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor(object : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            return Thread(r,"Thread-seq#" + threadCounter.getAndIncrement())
        }
        })

    fun <T> execute(callable: Callable<T>): Future<T?> {
        return executor.submit(callable)
    }

    fun shutdown() {
        IoTLogger.d("ThreadSingleExecutor", "shutdown $executor")
        executor.shutdown()
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executor.shutdownNow()
            // Restores the interrupt flag that the InterruptedException cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt()
            IoTLogger.e("ThreadSingleExecutor", "InterruptedException  $executor", e)
        }
    }

    fun execute(runnable: Runnable) {
        // The returned Future is dropped, so the caller gets no result or exception back.
        execute(RunnableAdapter<Any>(runnable, null))
    }

    open class RunnableAdapter<T>: Callable<T> {
        @JvmField
        var runnable: Runnable? = null
        @JvmField
        var callable: Callable<T>? = null
        @JvmField
        var result:T? = null

        constructor(runnable: Runnable?, result: T?) {
            this.runnable = runnable
            this.result = result
        }

        constructor(callable: Callable<T>?) {
            this.callable = callable
        }

        /**
         * A runnable takes precedence and returns the value given to the constructor. Without one,
         * the callable's return value replaces result.
         */
        override fun call(): T? {
            val runnable = this.runnable
            if (runnable != null) {
                runnable.run()
            } else {
                callable?.let {
                    result = it.call()
                }
            }

            return result
        }
    }
}
