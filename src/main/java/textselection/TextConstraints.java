package textselection;

import androidx.compose.foundation.text.u1_2;

import ranges.RangeUtils;
import unit.ConstraintsUtils;

/** Constraint helpers for text layout. */
public final class TextConstraints {
    /**
     * Returns constraints with zero minimums and a maximum width clamped from the given size when
     * soft wrap or overflow modes 2, 4 or 5 apply to a bounded width.
     */
    public static final long applyMaxLinesConstraint(long constraints, boolean softWrap, int overflow, float scaledFontSize) {
        int maxWidth;
        // Width stays unbounded (Integer.MAX_VALUE) unless soft wrap or overflow 2, 4 or 5 applies
        // and the incoming width is bounded.
        if (!softWrap && overflow != 2 && overflow != 4 && overflow != 5 || !ConstraintsUtils.hasBoundedWidth(constraints)) {
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = ConstraintsUtils.getMaxWidth(constraints);
        }
        // Equal min and max width pass through unchanged; otherwise the font-derived value is
        // clamped, e.g. 420 with bounds 0..300 gives 300.
        return ConstraintsUtils.Factory.create(0,
                ConstraintsUtils.getMinWidth(constraints) != maxWidth
                        ? RangeUtils.coerceIn(u1_2.a(scaledFontSize), ConstraintsUtils.getMinWidth(constraints), maxWidth)
                        : maxWidth,
                0, ConstraintsUtils.getMaxHeight(constraints));
    }
}
