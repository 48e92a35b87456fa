/*
 * Scene character type: DefaultScene fixes 'I', and UNKNOWN wraps any given character.
 */
package com.dratanex.care.domain.model

sealed class IPCScene {
    abstract val value: Char

    object DefaultScene : IPCScene() {
        const val code = 'I'
        override val value: Char = code
    }

    data class UNKNOWN(override val value: Char): IPCScene(), BaseBean

    /**
     * Only DefaultScene prints through this, as DefaultScene(I); UNKNOWN keeps its generated
     * data-class toString.
     */
    override fun toString(): String {
        return "${this::class.java.simpleName}($value)"
    }

    companion object
}
