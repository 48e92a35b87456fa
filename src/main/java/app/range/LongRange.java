/*
 * Closed long range with step 1 that iterates as boxed Longs through LongProgressionIterator; all
 * empty ranges (start > endInclusive) compare equal and hash to -1.
 */
package app.range;

import java.util.Iterator;

import app.rn.host.ReadOnlyMarker;

public final class LongRange implements ClosedRange, Iterable<Long>, ReadOnlyMarker {
    public final long endInclusive;
    public final long start;
    /**
     * Fixed at 1; iterator passes it to LongProgressionIterator.
     */
    public final long step = 1;

    public LongRange(long start, long endInclusive) {
        this.start = start;
        // 非空区间时按步长 1 对齐末尾元素
        long endRemainder = endInclusive % 1;
        long endMod = endRemainder < 0 ? endRemainder + 1 : endRemainder;
        long startRemainder = start % 1;
        // Every remainder modulo 1 is 0, so the correction is 0 and endInclusive keeps its given
        // value; for example 3..7 stays 3..7, and when start >= endInclusive the value is stored
        // unchanged.
        this.endInclusive = start < endInclusive ? endInclusive - (((endMod - (startRemainder < 0 ? startRemainder + 1 : startRemainder)) % 1 + 1) % 1) : endInclusive;
    }

    @Override
    public final Comparable getStart() {
        return Long.valueOf(this.start);
    }

    @Override
    public final Comparable getEndInclusive() {
        return Long.valueOf(this.endInclusive);
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof LongRange)) {
            return false;
        }
        if (isEmpty() && ((LongRange) obj).isEmpty()) {
            return true;
        }
        return this.start == ((LongRange) obj).start && this.endInclusive == ((LongRange) obj).endInclusive;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long startValue = this.start;
        long endValue = this.endInclusive;
        // Each long is folded to 32 bits by XOR of its halves, then combined as 31 * start + end
        // and cast to int; for 1..2 this gives 31 + 2 = 33.
        return (int) ((endValue ^ (endValue >>> 32)) + (31 * (startValue ^ (startValue >>> 32))));
    }

    public final boolean isEmpty() {
        return this.start > this.endInclusive;
    }

    public final Iterator iterator() {
        // With step 1 the iterator yields start, start+1, …, endInclusive, and nothing for an
        // empty range.
        long last = this.endInclusive;
        long stepValue = this.step;
        long first = this.start;
        return new LongProgressionIterator(first, last, stepValue);
    }

    public final String toString() {
        return this.start + ".." + this.endInclusive;
    }
}
