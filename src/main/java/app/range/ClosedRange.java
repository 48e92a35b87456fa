package app.range;

/**
 * Exposes the start and inclusive end of a comparable range.
 */
public interface ClosedRange<T extends Comparable<? super T>> {
    T getEndInclusive();

    T getStart();
}
