/*
 * Holds a one-character factory code: CodeU is fixed to 'U', and UNKNOWN wraps an arbitrary
 * character.
 */
package com.dratanex.care.domain.model

sealed class IPCFactory {
    abstract val value: Char

    data class UNKNOWN(override val value: Char) : IPCFactory(), BaseBean

    object CodeU : IPCFactory() {
        override val value = 'U'
    }

    override fun toString() = "${this.javaClass.simpleName}($value)"

    companion object
}
