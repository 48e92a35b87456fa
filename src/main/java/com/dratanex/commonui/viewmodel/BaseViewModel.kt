package com.dratanex.commonui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratanex.common.ext.asyncCoroutine
import com.dratanex.common.ext.launchCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.receiveAsFlow

open class BaseViewModel(
    val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val tag = this::class.java.simpleName

    /**
     * Rendezvous channel: each message waits in its launched coroutine until a collector takes it,
     * and reaches only one collector.
     */
    private val _messageEventChannel = Channel<MessageEvent>()
    val messageEventFlow = _messageEventChannel.receiveAsFlow()

    /**
     * @param task A single task closure; it is run the same way as [asyncRunTasks].
     */
    fun asyncRunTask(task: suspend () -> Result<Any>) {
        asyncRunTasks(listOf(task))
    }

    /**
     * @param tasks A list containing multiple task closures; tasks are executed concurrently.
     */
    fun asyncRunTasks(tasks: List<suspend () -> Result<Any>>) {
        viewModelScope.launchCoroutine(Dispatchers.IO) {
            this@BaseViewModel.runTasks(tasks)
        }
    }

    /**
     * Failures returned as Result are reported as messages; the Result is passed back unchanged.
     */
    suspend fun <T> runTask(task: suspend () -> Result<T>): Result<T> = run {
        task().onFailure {
            sendMessage(it.toMessageEvent())
        }
    }

    /**
     * Runs all tasks concurrently and waits for them; a failed task is reported through [sendMessage].
     */
    suspend fun runTasks(tasks: List<suspend () -> Result<Any>>): Result<Unit> {
        // A task that throws, rather than returning a failure, cancels its siblings; the exception
        // is only printed, never sent as a message.
        return kotlin.runCatching {
            coroutineScope {
                tasks
                    .map { task -> asyncCoroutine { runTask(task) } }
                    .awaitAll()
            }
        }.onFailure { it.printStackTrace() }
            .map { }
    }

    fun sendMessage(messageEvent: MessageEvent) {
        viewModelScope.launchCoroutine {
            _messageEventChannel.send(messageEvent)
        }
    }
}
