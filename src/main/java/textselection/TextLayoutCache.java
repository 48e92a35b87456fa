/*
 * Computes the minimum height constraint for text limited to a number of lines, using line metrics
 * measured once per instance on sample strings. Factory.obtain returns the caller's instance, or
 * the static cachedInstance, when layout direction, resolved style, density and font resolver all
 * match. Otherwise it builds a new instance that also replaces cachedInstance, and computeHeight
 * measures lazily on first use.
 */
package textselection;

import androidx.compose.ui.text.l0_2;
import androidx.compose.ui.text.m0_2;
import androidx.compose.ui.unit.LayoutDirection;

import unit.ConstraintsBuilder;
import unit.ConstraintsUtils;
import unit.DensityProvider;
import unit.DensityValues;

/** Cache of line height measurements for a text style. */
public final class TextLayoutCache {
    /**
     * Holds the last instance created by obtain, shared by every caller whose settings match it.
     */
    public static TextLayoutCache cachedInstance;
    public final LayoutDirection layoutDirection;
    public final l0_2 layoutInput;
    public final DensityValues density;
    public final androidx.compose.ui.text.font.i_2.a_2 fontFamilyResolver;
    public final l0_2 resolvedInput;
    /**
     * Both values are NaN until computeHeight first measures, and either one being NaN triggers a
     * measurement.
     */
    public float lineSpacing;
    public float lineHeight;

    public TextLayoutCache(LayoutDirection layoutDirection, l0_2 layoutInput, DensityValues density,
            androidx.compose.ui.text.font.i_2.a_2 fontFamilyResolver) {
        this.layoutDirection = layoutDirection;
        this.layoutInput = layoutInput;
        this.density = density;
        this.fontFamilyResolver = fontFamilyResolver;
        resolvedInput = m0_2.a(layoutInput, layoutDirection);
        lineSpacing = Float.NaN;
        lineHeight = Float.NaN;
    }

    /** Returns the constraints with the minimum height set to fit the given number of lines. */
    public final long computeHeight(int maxLines, long constraints) {
        float lineHeightTmp = this.lineHeight;
        float lineSpacingTmp = this.lineSpacing;
        boolean heightMissing = Float.isNaN(lineHeightTmp);
        int height = 0;
        // After one measurement that yields numbers, both fields are set, so later calls reuse
        // them.
        if (heightMissing || Float.isNaN(lineSpacingTmp)) {
            // Measure one and two lines of sample text once and remember the results.
            String singleLineSample = LineHeightSamples.singleLineSample;
            long sampleConstraints = ConstraintsBuilder.createDefault(0, 0, 15);
            l0_2 input = this.resolvedInput;
            DensityValues densityValues = density;
            lineHeightTmp = androidx.compose.ui.text.o_2.a(singleLineSample, input, sampleConstraints, densityValues,
                    fontFamilyResolver, null, 1, 96).c();
            String doubleLineSample = LineHeightSamples.doubleLineSample;
            long doubleConstraints = ConstraintsBuilder.createDefault(0, 0, 15);
            // Spacing is how much the two-line sample's c() value exceeds the one-line value,
            // which is the amount added per extra line below.
            lineSpacingTmp = androidx.compose.ui.text.o_2.a(doubleLineSample, this.resolvedInput, doubleConstraints,
                    densityValues, fontFamilyResolver, null, 2, 96).c() - lineHeightTmp;
            this.lineHeight = lineHeightTmp;
            this.lineSpacing = lineSpacingTmp;
        }
        if (maxLines != 1) {
            // Example: a line height of 20, spacing of 22 and maxLines of 3 give round(22 * 2 +
            // 20) = 64, which a maximum height of 50 would then cap to 50.
            int round = Math.round(lineSpacingTmp * (maxLines - 1) + lineHeightTmp);
            // A negative result leaves the height at 0.
            if (round >= 0) {
                height = round;
            }
            int maxHeight = ConstraintsUtils.getMaxHeight(constraints);
            if (height > maxHeight) {
                height = maxHeight;
            }
        } else {
            // For a single line, the existing minimum height is kept.
            height = ConstraintsUtils.getMinHeight(constraints);
        }
        int maxHeight = ConstraintsUtils.getMaxHeight(constraints);
        // Widths and the maximum height pass through unchanged; only the minimum height changes.
        return ConstraintsBuilder.create(ConstraintsUtils.getMinWidth(constraints), ConstraintsUtils.getMaxWidth(constraints),
                height, maxHeight);
    }

    public static final class Factory {
        /** Creates or reuses a cached instance. */
        public static TextLayoutCache obtain(TextLayoutCache currentInstance, LayoutDirection layoutDirection,
                l0_2 layoutInput, DensityProvider density, androidx.compose.ui.text.font.i_2.a_2 fontFamilyResolver) {
            // The style is compared after resolving it for the direction, and the font resolver is
            // compared by identity.
            if (currentInstance != null && layoutDirection == currentInstance.layoutDirection
                    && m0_2.a(layoutInput, layoutDirection).equals(currentInstance.layoutInput)
                    && density.getDensity() == currentInstance.density.density
                    && fontFamilyResolver == currentInstance.fontFamilyResolver) {
                return currentInstance;
            }

            TextLayoutCache cached = TextLayoutCache.cachedInstance;
            if (cached != null && layoutDirection == cached.layoutDirection
                    && m0_2.a(layoutInput, layoutDirection).equals(cached.layoutInput)
                    && density.getDensity() == cached.density.density
                    && fontFamilyResolver == cached.fontFamilyResolver) {
                return cached;
            }

            // A new instance stores the resolved style and a snapshot of density and font scale.
            l0_2 resolved = m0_2.a(layoutInput, layoutDirection);
            float densityValue = density.getDensity();
            float fontScale = density.getFontScale();
            DensityValues values = new DensityValues(densityValue, fontScale);
            return TextLayoutCache.cachedInstance = new TextLayoutCache(layoutDirection, resolved, values, fontFamilyResolver);
        }
    }
}
