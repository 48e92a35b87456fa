/*
 * Immutable holder that keeps a list iterator together with its callback source and a values
 * array; the constructor stores the array reference as given, without copying it.
 */
package app.proxy;

import java.util.ListIterator;

import callback.DestroyAwareCallback;

public final class ListIteratorState {

    public final ListIterator iterator;

    public final DestroyAwareCallback source;

    public final Object[] values;

    public ListIteratorState(ListIterator listIterator, DestroyAwareCallback source, Object[] values) {
        this.iterator = listIterator;
        this.source = source;
        this.values = values;
    }
}
