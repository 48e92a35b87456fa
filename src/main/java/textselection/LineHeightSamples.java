package textselection;

/** Sample strings used to measure line height and spacing. */
public final class LineHeightSamples {
    public static final String singleLineSample = kotlin.text.q_2.E0(10, "H");

    /**
     * Two copies joined by a newline, so measuring it spans two lines.
     */
    public static final String doubleLineSample = LineHeightSamples.singleLineSample + "\n" + LineHeightSamples.singleLineSample;
}
