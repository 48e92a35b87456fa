/*
 * Orders values by their own compareTo, and reversed hands back the opposite-order singleton.
 */
package app.sort2

object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int =
        a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> =
        ReverseOrderComparator
}
