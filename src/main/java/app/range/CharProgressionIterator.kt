package app.range

/** An iterator over a progression of values of type `Char` that starts at the character with code 1. */
class CharProgressionIterator(last: Char, val step: Int) : Iterator<Char> {
    val end: Int = last.code
    var inProgress = if (step > 0) 1.compareTo(last.code) <= 0 else 1.compareTo(last.code) >= 0
    /** Always an unsigned 16-bit integer 0..0xFFFF, stored as an Int for convenience. */
    var nextValue = if (inProgress) 1 else end

    override fun hasNext(): Boolean = inProgress

    /**
     * end is returned once, which clears inProgress; any further call throws. For an empty
     * progression, the first call already throws.
     */
    override fun next(): Char {
        val value = nextValue
        if (value == end) {
            if (!inProgress) throw NoSuchElementException()
            inProgress = false
        } else {
            nextValue += step
        }
        return value.toChar()
    }
}
