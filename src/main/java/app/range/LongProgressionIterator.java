/*
 * Boxing iterator over a long progression from first to last by step, returning each value as a
 * Long and stopping only when a value equals last exactly.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.rn.host.ReadOnlyMarker;

public final class LongProgressionIterator implements Iterator, ReadOnlyMarker {
    public final long last;
    public boolean hasNextValue;
    public long next;
    public final long step;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.last = last;
        boolean hasElements = true;
        // A positive step with first > last, or a non-positive step with first < last, means no
        // elements, and next starts at last.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.hasNextValue = hasElements;
        this.next = hasElements ? first : last;
    }

    public final boolean hasNext() {
        return this.hasNextValue;
    }

    public final Object next() {
        long value = this.next;
        // Before last is reached, advance by step and return the current value.
        if (value != this.last) {
            this.next = this.step + value;
            return Long.valueOf(value);
        }
        if (!this.hasNextValue) {
            throw new NoSuchElementException();
        }
        // Clearing the flag returns last exactly once; any further call throws.
        this.hasNextValue = false;
        return Long.valueOf(value);
    }

    /**
     * Always throws, since the sequence cannot be modified.
     */
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
