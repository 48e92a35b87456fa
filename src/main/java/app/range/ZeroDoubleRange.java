/*
 * Fixed range 0.0..0.0; every instance equals every other instance.
 */
package app.range;

public final class ZeroDoubleRange implements ComparableClosedRange {
    @Override
    public final Comparable getStart() {
        return Double.valueOf(0.0d);
    }

    @Override
    public final Comparable getEndInclusive() {
        return Double.valueOf(0.0d);
    }

    public final boolean equals(Object obj) {
        return obj instanceof ZeroDoubleRange;
    }

    public final int hashCode() {
        // Combines the two bounds as 31 * hash(start) + hash(end), with both bounds 0.0.
        return Double.hashCode(0.0d) + (Double.hashCode(0.0d) * 31);
    }

    public final String toString() {
        return "0.0..0.0";
    }
}
