/*
 * Four directions, each carrying an Int action code from 1 to 4.
 */
package com.dratanex.care.domain.model

enum class Direction(val action: Int) {
    UP(1),
    DOWN(2),
    LEFT(3),
    RIGHT(4)
}
