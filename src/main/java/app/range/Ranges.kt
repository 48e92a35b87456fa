package app.range

// ---------------------------- floating point ----------------------------

/**
 * Ensures that [value] lies in the specified range [minimum]..[maximum].
 *
 * @return [value] if it's in the range, or [minimum] if [value] is less than [minimum], or
 * [maximum] if [value] is greater than [maximum].
 */
fun coerceIn(value: Double, minimum: Double, maximum: Double): Double {
    // NaN bounds pass this check. A NaN value fails both comparisons below and is returned
    // unchanged.
    if (minimum > maximum) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    return when {
        value < minimum -> minimum
        value > maximum -> maximum
        else -> value
    }
}

/**
 * Ensures that [value] lies in the specified range [minimum]..[maximum].
 *
 * @return [value] if it's in the range, or [minimum] if [value] is less than [minimum], or
 * [maximum] if [value] is greater than [maximum].
 */
fun coerceIn(value: Float, minimum: Float, maximum: Float): Float {
    // As with Double, NaN bounds pass this check and a NaN value is returned unchanged.
    if (minimum > maximum) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    return when {
        value < minimum -> minimum
        value > maximum -> maximum
        else -> value
    }
}

// ---------------------------- integral ----------------------------

/**
 * Ensures that [value] lies in the specified range [minimum]..[maximum].
 *
 * @return [value] if it's in the range, or [minimum] if [value] is less than [minimum], or
 * [maximum] if [value] is greater than [maximum].
 */
fun coerceIn(value: Int, minimum: Int, maximum: Int): Int {
    if (minimum > maximum) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    return when {
        value < minimum -> minimum
        value > maximum -> maximum
        else -> value
    }
}

/**
 * Ensures that [value] lies in the specified [range].
 *
 * @return [value] if it's in the range, or [range] `.start` if [value] is less than [range] `.start`, or
 * [range] `.endInclusive` if [value] is greater than [range] `.endInclusive`.
 */
fun coerceIn(value: Int, range: IntRange): Int {
    if ((range as Any) is ClosedFloatingPointRange<*>) {
        @Suppress("UNCHECKED_CAST")
        return value.coerceIn(range as Any as ClosedFloatingPointRange<Int>)
    }
    // A reversed range such as 5..1 is empty, so it throws instead of clamping.
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    return when {
        value < range.start -> range.start
        value > range.endInclusive -> range.endInclusive
        else -> value
    }
}

/**
 * Ensures that [value] lies in the specified range [minimum]..[maximum].
 *
 * @return [value] if it's in the range, or [minimum] if [value] is less than [minimum], or
 * [maximum] if [value] is greater than [maximum].
 */
fun coerceIn(value: Long, minimum: Long, maximum: Long): Long {
    if (minimum > maximum) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    return when {
        value < minimum -> minimum
        value > maximum -> maximum
        else -> value
    }
}

// ---------------------------- generic ----------------------------

/**
 * Ensures that this value lies in the specified [range].
 *
 * @return this value if it's in the range, or [range] `.start` if this value is less than [range] `.start`, or
 * [range] `.endInclusive` if this value is greater than [range] `.endInclusive`.
 */
fun <T : Comparable<T>> T.coerceIn(range: ClosedFloatingPointRange<T>): T {
    // Comparisons go through the range's own lessThanOrEquals, so a floating-point range's
    // ordering decides. A value that is less than or equal to start in both directions is returned
    // as it is.
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    return when {
        // start is returned only when this value is strictly below it.
        range.lessThanOrEquals(this, range.start) && !range.lessThanOrEquals(range.start, this) -> range.start
        range.lessThanOrEquals(range.endInclusive, this) && !range.lessThanOrEquals(this, range.endInclusive) -> range.endInclusive
        else -> this
    }
}

// ---------------------------- progression ----------------------------

/**
 * Returns a progression over the bounds of [range] going by the specified [element] step,
 * in the same direction as [range].
 */
fun step(element: Int, range: IntRange): IntProgression {
    // The step sign follows range.step, and fromClosedRange trims the end to the last reachable
    // value: step(3, 1..9) yields 1, 4, 7.
    if (element <= 0) throw IllegalArgumentException("Step must be positive, was: $element.")
    return IntProgression.fromClosedRange(range.first, range.last, if (range.step > 0) element else -element)
}

// ---------------------------- ranges ----------------------------

/**
 * Creates a range from this value up to but not including the specified [to] value.
 * Returns an empty range if [to] is [Int.MIN_VALUE].
 */
infix fun Int.until(to: Int): IntRange {
    // This guards to - 1, which would overflow to Int.MAX_VALUE. Otherwise 0 until 3 is 0..2.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return this..(to - 1)
}
