package app.sort2

/**
 * Compares [Comparable] objects in reversed natural order.
 */
object ReverseOrderComparator : Comparator<Comparable<Any>> {
    /**
     * b is compared to a, giving descending order; reversed() returns NaturalOrderComparator.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int =
        b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> =
        NaturalOrderComparator
}
