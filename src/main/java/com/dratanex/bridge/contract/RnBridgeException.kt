package com.dratanex.bridge.contract

/** Failure of a bridge call from JS, handed back to the caller's promise. */
class RnBridgeException(message: String, cause: Throwable? = null) : Exception(message, cause)
