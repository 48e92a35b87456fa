package app.range;

/**
 * Marks closed ranges over comparable values, adding no members.
 */
public interface ComparableClosedRange<T extends Comparable<? super T>> extends ClosedRange<T> {
}
