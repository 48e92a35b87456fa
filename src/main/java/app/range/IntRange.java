/*
 * Closed int range built on IntProgression, giving value equality by bounds only; all empty ranges
 * are equal and hash to -1.
 */
package app.range;

public final class IntRange extends IntProgression implements ClosedRange {
    /**
     * Empty because first 1 > last 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.first);
    }

    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.last);
    }

    /**
     * Checks only the bounds, not step: for 1..5, 3 gives true and 6 gives false.
     */
    public final boolean contains(int value) {
        return this.first <= value && value <= this.last;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        if (isEmpty() && ((IntRange) obj).isEmpty()) {
            return true;
        }
        // Step takes no part here, so two non-empty ranges with the same bounds are equal.
        return this.first == ((IntRange) obj).first && this.last == ((IntRange) obj).last;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 1..5 hashes to 1 * 31 + 5 = 36.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }
}
