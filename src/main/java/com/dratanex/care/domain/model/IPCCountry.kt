/*
 * Holds a one-character country code: CodeOne is fixed to '1', and UNKNOWN wraps an arbitrary
 * character.
 */
package com.dratanex.care.domain.model

sealed class IPCCountry {
    abstract val value: Char

    data class UNKNOWN(override val value: Char) : IPCCountry(), BaseBean

    object CodeOne : IPCCountry() {
        override val value = '1'
    }

    override fun toString() = "${this.javaClass.simpleName}($value)"

    companion object
}
