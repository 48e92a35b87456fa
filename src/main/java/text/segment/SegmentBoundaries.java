/*
 * Declares four boundary queries from an offset: next and previous, start and end.
 */
package text.segment;

public interface SegmentBoundaries {

    int nextStartBoundary(int offset);

    int nextEndBoundary(int offset);

    int previousStartBoundary(int offset);

    int previousEndBoundary(int offset);
}
