package com.dratanex.commonui.viewmodel

/** The message a failure shows: its own text, or the generic error text when it has none. */
fun Throwable.toMessageEvent(): MessageEvent =
    message?.takeIf { it.isNotBlank() }?.let { MessageEvent.DynamicString(it) }
        ?: MessageEvent.ResourceString(emptyList())
