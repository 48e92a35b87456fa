/*
 * Series string type: DefaultSeries fixes "500", and UNKNOWN wraps any given string.
 */
package com.dratanex.care.domain.model

sealed class IPCSeries {
    abstract val value: String

    object DefaultSeries: IPCSeries(){
        const val code = "500"
        override val value: String = code
    }

    data class UNKNOWN(override val value: String): IPCSeries(), BaseBean

    /**
     * Only DefaultSeries prints through this, as DefaultSeries(500); UNKNOWN keeps its generated
     * data-class toString.
     */
    override fun toString(): String {
        return "${this::class.java.simpleName}($value)"
    }

    companion object
}
