/*
 * Closed float range with value equality in which any two empty ranges are equal and every empty
 * range hashes to -1, so equals and hashCode agree on empty ranges.
 */
package app.range;

public final class FloatRange implements ComparableClosedRange {
    public final float endInclusive;
    public final float start;

    public FloatRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public final Comparable getStart() {
        return Float.valueOf(this.start);
    }

    @Override
    public final Comparable getEndInclusive() {
        return Float.valueOf(this.endInclusive);
    }

    /**
     * Compares through floatValue, so both arguments must be Number instances or the cast throws
     * ClassCastException.
     */
    public final boolean lessThanOrEqual(Comparable left, Comparable right) {
        return ((Number) left).floatValue() <= ((Number) right).floatValue();
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof FloatRange)) {
            return false;
        }
        if (isEmpty() && ((FloatRange) obj).isEmpty()) {
            return true;
        }
        return this.start == ((FloatRange) obj).start && this.endInclusive == ((FloatRange) obj).endInclusive;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: a non-empty range hashes as 31 * hash(start) + hash(endInclusive).
        return Float.hashCode(this.endInclusive) + (Float.hashCode(this.start) * 31);
    }

    public final boolean isEmpty() {
        // Written as a negated <= so a NaN bound also makes the range empty, since any comparison
        // with NaN is false.
        return !(this.start <= this.endInclusive);
    }

    public final String toString() {
        return this.start + ".." + this.endInclusive;
    }
}
