/*
 * Walks first, first+step, … and stops only when a returned value equals last exactly, so last
 * must be a term of the progression.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    public final int last;
    public boolean hasNextValue;
    public int next;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasElements = true;
        // A positive step with first > last, or a non-positive step with first < last, yields
        // nothing; for example (5, 1, 1) is empty and next is parked at last.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.hasNextValue = hasElements;
        this.next = hasElements ? first : last;
    }

    public final boolean hasNext() {
        return this.hasNextValue;
    }

    public final int nextInt() {
        int value = this.next;
        if (value == this.last) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }
            // Clearing the flag returns last exactly once; a further call throws
            // NoSuchElementException.
            this.hasNextValue = false;
            return value;
        }
        this.next = this.step + value;
        return value;
    }
}
