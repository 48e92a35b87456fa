/*
 * An internal Exception subclass that carries a message and an optional underlying cause.
 */
package com.dratanex.bundle

internal class RnBundleException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
