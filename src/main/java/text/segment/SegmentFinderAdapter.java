/*
 * Presents an s_2 object as an android.text.SegmentFinder by passing each of the four boundary
 * queries straight through to one of its methods.
 */
package text.segment;

import android.text.SegmentFinder;

import androidx.compose.ui.input.pointer.s_2;

public final class SegmentFinderAdapter extends SegmentFinder {

    public final s_2 boundaries;

    public SegmentFinderAdapter(s_2 boundaries) {
        this.boundaries = boundaries;
    }

    /**
     * Each query returns whatever the wrapped object gives for the same offset; no range check is
     * added here.
     */
    public final int nextEndBoundary(int offset) {
        return this.boundaries.t(offset);
    }

    public final int nextStartBoundary(int offset) {
        return this.boundaries.p(offset);
    }

    public final int previousEndBoundary(int offset) {
        return this.boundaries.W(offset);
    }

    public final int previousStartBoundary(int offset) {
        return this.boundaries.s(offset);
    }
}
