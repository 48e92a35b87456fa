/*
 * Suffix character type: DefaultSuffix fixes '0', and UNKNOWN wraps any given character.
 */
package com.dratanex.care.domain.model

sealed class IPCSuffix {
    abstract val value: Char

    object DefaultSuffix : IPCSuffix() {
        const val code = '0'
        override val value: Char = code
    }

    data class UNKNOWN(override val value: Char) : IPCSuffix(), BaseBean

    override fun toString(): String {
        return "${this::class.java.simpleName}($value)"
    }

    /**
     * The empty companion lets extensions be declared on IPCSuffix.Companion.
     */
    companion object
}
