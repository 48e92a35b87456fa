/*
 * Iterates chars from first by step through a CharProgressionIterator; first comes from
 * ProgressionUtil.lastElement, and step is always 1.
 */
package app.range;

import java.util.Iterator;

import app.progression.ProgressionUtil;
import app.rn.host.ReadOnlyMarker;

public class CharProgression implements Iterable<Character>, ReadOnlyMarker {
    public final char first = (char) ProgressionUtil.lastElement(1, 0, 1);
    public final int step;

    public CharProgression() {
        this.step = 1;
    }

    public final Iterator iterator() {
        return new CharProgressionIterator(this.first, this.step);
    }
}
