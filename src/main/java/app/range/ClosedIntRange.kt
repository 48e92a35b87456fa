package app.range

/**
 * A closed range of characters that always starts at the character with code 1 and ends at [last].
 */
class ClosedIntRange : CharProgressionBase(), ClosedRange<Char> {
    override val start: Char get() = '\u0001'
    override val endInclusive: Char get() = last

    /**
     * All empty ranges are equal whatever their last. hashCode gives -1 for every empty range to
     * agree with this.
     */
    override fun equals(other: Any?): Boolean =
        other is ClosedIntRange && (this.isEmpty() && other.isEmpty() ||
                this.last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 + last.code)

    override fun isEmpty(): Boolean = 1.compareTo(last.code) > 0

    override fun toString(): String = "\u0001..$last"

    companion object {
        @JvmField
        val EMPTY_LAST: Int = 0

        init {
            // The empty range instance is created but not kept.
            ClosedIntRange()
        }
    }
}
