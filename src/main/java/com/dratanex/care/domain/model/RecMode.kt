/*
 * Maps each RecMode constant to an integer code: ALL_DAY 0, EVENT 1, DISABLE 2.
 */
package com.dratanex.care.domain.model

enum class RecMode(val value: Int) {
    ALL_DAY( 0),
    EVENT( 1),
    DISABLE( 2)
}
